package com.renvaria.android.titanconnected.model.feedback;

import java.util.List;

import unnamed.Expose;
import unnamed.SerialName;

public class Data {

    @SerialName("formVersion")
    @Expose
    private Integer formVersion;

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Starts null, so getFields can return null.
     */
    @SerialName("fields")
    @Expose
    private List<Field> fields = null;

}
