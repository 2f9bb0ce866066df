/*
 * Implementations receive each reply through back, which HttpUtil calls on the main thread.
 */
package com.nl.a;

/**
 * The reply of an HTTP request: its body, or null when the request failed.
 */
public interface HttpCallback {
    void back(String result);
}
