/*
 * Posted work that reopens the given icon editor by calling reShow on it when run.
 */
package com.nl.launcher;

/** Shows the icon editor again once the reset icon is saved. */
final class ResetIconRunnable implements Runnable {
    private final EditItemInfo mEditItemInfo;

    ResetIconRunnable(EditItemInfo editItemInfo) {
        mEditItemInfo = editItemInfo;
    }

    @Override
    public void run() {
        mEditItemInfo.reShow();
    }
}
