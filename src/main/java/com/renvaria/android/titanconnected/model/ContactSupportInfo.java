/*
 * Read-only holder for a support-contact reply: a request id, type and version, plus a nested
 * DataBean whose to and method values have getters; nothing in this code assigns these fields.
 */
package com.renvaria.android.titanconnected.model;

public class ContactSupportInfo {

    private DataBean data;
    private String reqId;
    private String reqType;
    private int reqVer;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        public String getMethod() {
            return method;
        }

        public String getTo() {
            return to;
        }

        private String to;
        private String method;
    }
}
