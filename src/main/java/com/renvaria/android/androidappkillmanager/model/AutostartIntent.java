/*
 * Read-only holder for a component name, an action string and a list of extra strings, exposed
 * through getters without setters.
 */
package com.renvaria.android.androidappkillmanager.model;

import java.util.ArrayList;

public class AutostartIntent {
    private String component;
    private String action;

    private ArrayList<String> extras;

    public String getComponent() {
        return component;
    }


    public String getAction() {
        return action;
    }

    public ArrayList<String> getExtras() {
        return extras;
    }
}
