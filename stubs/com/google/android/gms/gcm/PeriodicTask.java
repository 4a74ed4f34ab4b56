// Stand-in for the GCM network manager (play-services-gcm, not served by any registry here): a task meant to run
// once in every period; the stand-in keeps its settings and runs it only when asked.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    private final long period;
    private final long flex;
    private final boolean persisted;
    private final boolean requiresCharging;
    private final int requiredNetwork;

    private PeriodicTask(Builder b) {
        super(b.tag, b.service, b.updateCurrent);
        period = b.period;
        // An unset flex stays -1 in this stub, unlike the Play services builder, which fills in a
        // default from the period.
        flex = b.flex;
        persisted = b.persisted;
        requiresCharging = b.requiresCharging;
        requiredNetwork = b.requiredNetwork;
    }

    public static class Builder {
        private String tag;
        private Class<? extends GcmTaskService> service;
        private boolean updateCurrent;
        private long period = -1;
        private long flex = -1;
        private boolean persisted;
        private boolean requiresCharging;
        private int requiredNetwork;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public Builder setPeriod(long period) {
            this.period = period;
            return this;
        }

        public Builder setFlex(long flex) {
            this.flex = flex;
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            this.persisted = persisted;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public PeriodicTask build() {
            if (period <= 0) {
                throw new IllegalArgumentException("a periodic task needs a period");
            }
            return new PeriodicTask(this);
        }
    }
}
