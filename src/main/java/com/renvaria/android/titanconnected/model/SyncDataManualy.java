/*
 * Wraps one update text given at construction; the class has no getter for it.
 */
package com.renvaria.android.titanconnected.model;

public class SyncDataManualy {
    String updateText;

    public SyncDataManualy(String updateText) {
        this.updateText = updateText;
    }
}
