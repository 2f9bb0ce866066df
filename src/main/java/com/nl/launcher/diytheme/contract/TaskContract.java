package com.nl.launcher.diytheme.contract;

/** The save-and-apply step of the DIY editor. */
public interface TaskContract {

    /** The screen that shows the save's progress. */
    interface View {
    }
}
