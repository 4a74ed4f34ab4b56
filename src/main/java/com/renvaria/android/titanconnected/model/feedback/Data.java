/*
 * Gson model for feedback form data: a form version and a list of fields. fields starts null, so
 * getFields returns null when the JSON has no fields key.
 */
package com.renvaria.android.titanconnected.model.feedback;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class Data {

    @SerializedName("formVersion")
    @Expose
    private Integer formVersion;

    public List<Field> getFields() {
        return fields;
    }

    @SerializedName("fields")
    @Expose
    private List<Field> fields = null;

}
