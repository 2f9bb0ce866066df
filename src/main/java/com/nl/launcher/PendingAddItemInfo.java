package com.nl.launcher;

/**
 * An item picked in the edit panel that is about to be added to the desktop.
 */
public class PendingAddItemInfo extends ItemInfo {
}
