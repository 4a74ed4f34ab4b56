/*
 * One feedback form field mapped by Gson: name, required flag, type and option list. Only name and
 * options can be read. options is null when the JSON has none, and required is a boxed Boolean, so
 * it can also be null.
 */
package com.renvaria.android.titanconnected.model.feedback;

import java.util.List;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class Field {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("required")
    @Expose
    private Boolean required;
    @SerializedName("options")
    @Expose
    private List<Option> options = null;

    @SerializedName("type")
    @Expose
    private String type;

    public String getName() {
        return name;
    }

    public List<Option> getOptions() {
        return options;
    }

}
