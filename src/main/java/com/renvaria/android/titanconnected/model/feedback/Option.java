package com.renvaria.android.titanconnected.model.feedback;

import unnamed.Expose;
import unnamed.SerialName;

/**
 * One field option, holding a value string and a text string.
 */
public class Option {

    @SerialName("value")
    @Expose
    private String value;
    @SerialName("text")
    @Expose
    private String text;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
