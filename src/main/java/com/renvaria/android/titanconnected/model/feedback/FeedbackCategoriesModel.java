package com.renvaria.android.titanconnected.model.feedback;

import unnamed.Expose;
import unnamed.SerialName;

/**
 * Feedback categories response. Status and data are read; message has no getter here.
 */
public class FeedbackCategoriesModel {

    @SerialName("data")
    @Expose
    private Data data;
    @SerialName("status")
    @Expose
    private String status;
    @SerialName("message")
    @Expose
    private String message;

    public Data getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }
}
