/*
 * One selectable choice of a feedback field, filled by Gson from the value and text keys and read
 * through its two getters.
 */
package com.renvaria.android.titanconnected.model.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class Option {

    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("text")
    @Expose
    private String text;

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
