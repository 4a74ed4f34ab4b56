/*
 * Holds the watch settings as nested beans: the status and message of the envelope, and a data
 * object with alarm, notification, idle alert and second time zone sections. Each type only stores
 * values through getters and setters and never checks, parses or converts them, so the formats in
 * the comments below are for callers to keep. An object reference stays null until it is set, a
 * boolean starts false and an int starts at 0. Every section can therefore be missing on its own,
 * and readers must check each level for null.
 */
package lanvivel.commons.model.server;

import java.util.List;

/**
 * The watch settings as the server keeps them: alarms, notifications, idle alert and second time
 * zone. Prefs stores each nested bean as JSON on its own; the whole model travels in the
 * {status, message, data} envelope.
 */
public class BandSettingsModel {

    /**
     * The status text of the envelope. This class defines none of its values.
     */
    private String status;
    private String message;
    /**
     * Null until it is set or filled in. getData then returns null, so code that reaches into
     * sections must check it first.
     */
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Its four sections are separate references, and any one of them can be null while the others
     * are set.
     */
    public static class DataBean {

        private AlarmBean alarm;
        private Notification notification;
        private SedentaryAlertBean sedentaryAlert;
        private DualTimeBean dualTime;

        public AlarmBean getAlarm() {
            return alarm;
        }

        public void setAlarm(AlarmBean alarm) {
            this.alarm = alarm;
        }

        public Notification getNotification() {
            return notification;
        }

        public void setNotification(Notification notification) {
            this.notification = notification;
        }

        public SedentaryAlertBean getSedentaryAlert() {
            return sedentaryAlert;
        }

        public void setSedentaryAlert(SedentaryAlertBean sedentaryAlert) {
            this.sedentaryAlert = sedentaryAlert;
        }

        public DualTimeBean getDualTime() {
            return dualTime;
        }

        public void setDualTime(DualTimeBean dualTime) {
            this.dualTime = dualTime;
        }

        /** The watch's alarm slots. */
        public static class AlarmBean {

            /**
             * getList hands out this same list object, not a copy, so changes made through it
             * change this bean.
             */
            private List<ListBean> list;

            public List<ListBean> getList() {
                return list;
            }

            public void setList(List<ListBean> list) {
                this.list = list;
            }

            /** One alarm: time "HH:mm:ss", days as letters ("-" for a day that is off). */
            public static class ListBean {

                /**
                 * The slot number. Nothing here checks its range or stops two alarms from sharing
                 * an index.
                 */
                private int index;
                private String name;
                /**
                 * Kept as text and never parsed here, so a value in the wrong format is stored as
                 * it is.
                 */
                private String time;
                /**
                 * The getter is isOn() and the setter is setIsOn(), and isRepeat follows the same
                 * pattern.
                 */
                private boolean isOn;
                private boolean isRepeat;
                private String days;

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getTime() {
                    return time;
                }

                public void setTime(String time) {
                    this.time = time;
                }

                public boolean isOn() {
                    return isOn;
                }

                public void setIsOn(boolean isOn) {
                    this.isOn = isOn;
                }

                public boolean isRepeat() {
                    return isRepeat;
                }

                public void setIsRepeat(boolean isRepeat) {
                    this.isRepeat = isRepeat;
                }

                public String getDays() {
                    return days;
                }

                public void setDays(String days) {
                    this.days = days;
                }
            }
        }

        /** Notification forwarding: the main switch (dndSettings) and the SMS and call switches. */
        public static class Notification {

            /**
             * Each of the three switches is a separate reference that can be null. A null one is
             * not the same as a switch set to off.
             */
            private DndSettings dndSettings;
            private SmsNotify smsNotify;
            private CallNotify callNotify;

            public DndSettings getDndSettings() {
                return dndSettings;
            }

            public void setDndSettings(DndSettings dndSettings) {
                this.dndSettings = dndSettings;
            }

            public SmsNotify getSmsNotify() {
                return smsNotify;
            }

            public void setSmsNotify(SmsNotify smsNotify) {
                this.smsNotify = smsNotify;
            }

            public CallNotify getCallNotify() {
                return callNotify;
            }

            public void setCallNotify(CallNotify callNotify) {
                this.callNotify = callNotify;
            }
        }

        /**
         * It has one flag that starts false, and SmsNotify has the same shape.
         */
        public static class DndSettings {

            private boolean enabled;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }

        public static class SmsNotify {

            private boolean enabled;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }
        }

        /** Call alerts, with up to four favourite contacts (index 1 to 4). */
        public static class CallNotify {

            private boolean enabled;
            /**
             * The one-to-four limit in the comment is not enforced. The list takes any number of
             * entries, and it is returned without being copied.
             */
            private List<FavContactsBean> favContacts;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public List<FavContactsBean> getFavContacts() {
                return favContacts;
            }

            public void setFavContacts(List<FavContactsBean> favContacts) {
                this.favContacts = favContacts;
            }

            public static class FavContactsBean {

                private boolean enabled;
                private String number;
                private String name;
                /**
                 * The contact's slot, not its place in favContacts. The two can differ, because
                 * nothing keeps the list sorted by index.
                 */
                private int index;

                public boolean isEnabled() {
                    return enabled;
                }

                public void setEnabled(boolean enabled) {
                    this.enabled = enabled;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public int getIndex() {
                    return index;
                }

                public void setIndex(int index) {
                    this.index = index;
                }
            }
        }

        /** Idle alert: interval and the start and end of the day as "H:mm:ss" strings. */
        public static class SedentaryAlertBean {

            private boolean enabled;
            /**
             * Stored as text, with no unit given or checked here.
             */
            private String interval;
            /**
             * Nothing here checks that startTime falls before endTime.
             */
            private String startTime;
            private String endTime;
            /**
             * Can be null, in which case the siesta setting is simply absent.
             */
            private SiestaData siestaData;

            public boolean isEnabled() {
                return enabled;
            }

            public void setEnabled(boolean enabled) {
                this.enabled = enabled;
            }

            public String getInterval() {
                return interval;
            }

            public void setInterval(String interval) {
                this.interval = interval;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public SiestaData getSiestaData() {
                return siestaData;
            }

            public void setSiestaData(SiestaData siestaData) {
                this.siestaData = siestaData;
            }
        }

        /** No idle alerts over the midday rest. */
        public static class SiestaData {

            private boolean enabled;

            /**
             * This class has no no-argument constructor and no setter, so its flag is set only
             * here and cannot change afterwards.
             */
            public SiestaData(boolean enabled) {
                this.enabled = enabled;
            }

            public boolean isEnabled() {
                return enabled;
            }
        }

        /** The second time zone shown on the watch. */
        public static class DualTimeBean {

            /**
             * Held as a list in which each entry carries its own index, although the watch shows
             * one second zone.
             */
            private List<TimeZonesBean> timeZones;

            public List<TimeZonesBean> getTimeZones() {
                return timeZones;
            }

            public void setTimeZones(List<TimeZonesBean> timeZones) {
                this.timeZones = timeZones;
            }

            public static class TimeZonesBean {

                private String city;
                /**
                 * offset and index have setters but no getters, so code using this class writes
                 * them but reads back only city.
                 */
                private String offset;
                private int index;

                public String getCity() {
                    return city;
                }

                public void setCity(String city) {
                    this.city = city;
                }

                public void setOffset(String offset) {
                    this.offset = offset;
                }

                public void setIndex(int index) {
                    this.index = index;
                }
            }
        }
    }
}
