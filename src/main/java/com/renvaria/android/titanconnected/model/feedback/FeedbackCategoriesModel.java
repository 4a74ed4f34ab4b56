/*
 * Gson-mapped top level of a feedback-categories reply: a Data payload, a status and a message.
 * Only data and status have getters; message is filled in but cannot be read here.
 */
package com.renvaria.android.titanconnected.model.feedback;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;


public class FeedbackCategoriesModel {

    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;

    public Data getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
