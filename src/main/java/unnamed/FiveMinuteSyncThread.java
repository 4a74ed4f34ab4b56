/*
 * Turns a raw five-minute step dump from the watch into hourly records, saves them and reports
 * back. run checks the request type and calls syncFiveMinuteData, which reads the response two
 * bytes at a time and groups each twelve readings into one FiveMinuteWData hour, starting at the
 * request's start hour. For the hour matching the last walk sync, loadHourSteps lets stored values
 * replace the leading slots. The hours are inserted through FitnessRepository, a DailyWalkData for
 * the date is built from the stored count, and the callback receives both; any exception ends in
 * callback.cancel() instead.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import lanvivel.commons.model.fitness.DailyWalkData;
import lanvivel.commons.model.fitness.FiveMinuteWData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FiveMinuteSyncThread extends Thread {

    SyncRequest request;

    ArrayList<Byte> responseBytes;

    RequestHandler callback;

    Context context;

    public FiveMinuteSyncThread(SyncRequest request, ArrayList<Byte> responseBytes, RequestHandler callback, Context context) {
        this.request = request;
        this.responseBytes = responseBytes;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();

        // Any other request type ends the thread without calling the callback at all.
        if (request.getType() == DataType.FIVE_MINUTE_WALK_DATA) {
            syncFiveMinuteData();
        }
    }

    private void syncFiveMinuteData() {
        ArrayList<FiveMinuteWData> result = new ArrayList<>();

        int startIndex = request.getStartIndex();

        ArrayList<Integer> five_min_values = new ArrayList<>();

        int steps = 0;

        int totalStepsInaDay = 0;

        int minutesTempo = 0;

        try {
            // Readings are two bytes, low byte first: bytes 0x10, 0x02 give 0x0210 = 528. The
            // bound size - 1 drops an odd trailing byte, and an empty list produces no hours.
            for (int i = 0; i < responseBytes.size() - 1; i += 2) {

                int firstByte = 0;
                int secondByte = 0;
                int signed = 0;

                firstByte = (0x000000FF & ((int) responseBytes.get(i + 1).byteValue()));
                secondByte = (0x000000FF & ((int) responseBytes.get(i).byteValue()));
                signed = (firstByte << 8 | secondByte);

                LogUtil.log("INTVAL", "Before binary AND " + signed);
                // The value already fits in 16 bits here, so the mask leaves it unchanged.
                signed = (signed & 0xffff);

                LogUtil.log("INTVAL", "After binary AND " + signed);

                // 0xFFFF and 0 both become null slots and add nothing to the totals; only positive
                // counts are summed.
                if (signed == 65535) {
                    five_min_values.add(null);
                } else if (signed > 0) {
                    five_min_values.add(signed);
                    totalStepsInaDay += signed;
                    steps += signed;
                } else {
                    five_min_values.add(null);
                }

                minutesTempo += 5;

                // Twelve readings complete an hour. minutesTempo is always 60 inside this block,
                // so the record runs from HH:00:00 to the next hour: startIndex 9 gives 09:00:00
                // to 10:00:00, and 23 gives an end of 24:00:00.
                if (minutesTempo == 60) {

                    String minutesString = String.format("%02d", 0);
                    String startTime = String.format("%02d", startIndex) + ":" + minutesString + ":00";

                    String endHour = String.format("%02d", minutesTempo);
                    String endTime = String.format("%02d", (minutesTempo == 60) ? startIndex + 1 : startIndex) + ":" + ((endHour.equals("60")) ? "00" : endHour) + ":00";

                    SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");

                    // Values already stored for the hour of the last sync take precedence
                    List<Integer> hourSteps = loadHourSteps(startIndex, DATE_FORMATTER);

                    if (!AppUtils.isEmptyList(hourSteps)) {
                        for (int j = 0; j < hourSteps.size(); j++) {
                            five_min_values.set(j, hourSteps.get(j));
                        }

                        // The hour's steps are recomputed after the overwrite, while
                        // totalStepsInaDay keeps the device's own counts.
                        steps = 0;
                        for (Integer integer : five_min_values) {
                            if (integer != null)
                                steps += integer;
                        }

                    }

                    FiveMinuteWData fiveMinuteWData = new FiveMinuteWData(
                            DATE_FORMATTER.format(request.getDate()),
                            startTime,
                            endTime,
                            five_min_values, steps
                    );

                    fiveMinuteWData.setMacAddress(PreferencesManager.getInstance(context).getBleMacAddress());

                    result.add(fiveMinuteWData);

                    // Reset for the next hour; readings left after the last full hour are never
                    // stored, only logged below.
                    startIndex += 1;


                    five_min_values = new ArrayList<>();
                    steps = 0;
                    minutesTempo = 0;
                }
            }

            DailyWalkData dailyWalkData = new DailyWalkData();

            SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
            String msg = "Date: " + request.getDate() + " Start Hour: " +
                    request.getStartIndex() + " End Hour: " + request.getEndIndex() + " Response Byte Size : " + responseBytes.size() + " Values :" + Arrays.toString(five_min_values.toArray());

            Log.d(FiveMinuteSyncThread.class.getSimpleName(), msg);

            dailyWalkData.setDate(DATE_FORMATTER.format(request.getDate()));
            // This device-based total is replaced two lines down by the repository's count, which
            // is read only after the new hours are inserted, so the insert has to come first.
            dailyWalkData.setValue(totalStepsInaDay);

            FitnessRepository.insertFiveMinuteData(context, result);
            dailyWalkData.setValue(FitnessRepository.getSyncCount(context, dailyWalkData.getDate()));
            dailyWalkData.setMacAddress(PreferencesManager.getInstance(context).getBleMacAddress());
            FitnessRepository.insertDailyWalk(context, dailyWalkData);

            // dispatch and handle run only on success; an exception thrown by either one also
            // lands in the catch and calls cancel.
            callback.dispatch(result, dailyWalkData);
            callback.handle(request);

        } catch (Exception e) {

            e.printStackTrace();
            callback.cancel();
        }


    }

    /**
     * Returns the stored readings for the slots before the last walk sync's minute, but only when
     * that sync fell on the request's date and in hour startIndex; otherwise null. A sync at 09:37
     * with startIndex 9 gives value 7, so the first seven slots, 09:00 to 09:34, come from the
     * stored record.
     */
    private List<Integer> loadHourSteps(int startIndex, SimpleDateFormat DATE_FORMATTER) {
        WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, PreferencesManager.getInstance(context).getBleMacAddress());
        if (watchLastSync != null) {
            long walkSyncTime = watchLastSync.getWalkLastSyncAt();
            Date date = new Date(walkSyncTime);

            String minutesString = String.format("%02d", 0);
            String startTime = String.format("%02d", startIndex) + ":" + minutesString + ":00";

            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            int value = cal.get(Calendar.MINUTE) / 5;

            if (DATE_FORMATTER.format(date).equalsIgnoreCase(DATE_FORMATTER.format(request.getDate()))) {
                if (startIndex == cal.get(Calendar.HOUR_OF_DAY)) {
                    String macAddress = PreferenceUtils.getString(context, CloveCommonPreferenceKey.CONNECTED_DEVICE_MAC_ADDRESS, "");
                    // The record id joins the connected-device address preference, the yyyy-MM-dd
                    // date and the hour start, separated by spaces.
                    String id = macAddress + " " + DATE_FORMATTER.format(date) + " " + startTime;

                    FiveMinuteWData fiveMinuteWData = FitnessRepository.getFiveMinuteData(context, id);
                    if (fiveMinuteWData != null) {
                        List<Integer> vales = fiveMinuteWData.getCodevalue();

                        // A sync in the first five minutes of the hour gives value 0 and no
                        // override; subList throws if the stored list holds fewer than value
                        // entries, which ends the sync in cancel.
                        if (value != 0)
                            return vales.subList(0, value);
                    }
                }
            }
        }

        return null;
    }


}
