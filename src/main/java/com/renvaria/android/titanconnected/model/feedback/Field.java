package com.renvaria.android.titanconnected.model.feedback;

import java.util.List;

import unnamed.Expose;
import unnamed.SerialName;

public class Field {

    @SerialName("name")
    @Expose
    private String name;
    @SerialName("required")
    @Expose
    private Boolean required;
    /**
     * Starts null, so getOptions can return null. Required and type have no getters here.
     */
    @SerialName("options")
    @Expose
    private List<Option> options = null;

    @SerialName("type")
    @Expose
    private String type;

    public String getName() {
        return name;
    }

    public List<Option> getOptions() {
        return options;
    }

}
