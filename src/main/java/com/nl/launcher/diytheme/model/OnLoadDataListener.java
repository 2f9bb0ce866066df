/*
 * Receives one untyped result on success, which the receiver must cast, or a bare failure.
 */
package com.nl.launcher.diytheme.model;

/** Told when a list or a download of the DIY editor is in, or could not be had. */
public interface OnLoadDataListener {
    void loadDataSuccess(Object result);

    void loadDataFailed();
}
