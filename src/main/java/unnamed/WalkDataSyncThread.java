/*
 * Background thread that turns a raw byte response from the watch into hourly five-minute step
 * records and a daily total, stores both through FitnessRepository and reports them to a
 * DataCallback. run acts only on FIVE_MINUTE_WALK_DATA requests; other types end the thread with
 * no callback. Each two-byte pair is one five-minute slot counted from the request's start hour,
 * twelve slots make one hour record, and each completed hour may take its first slots from values
 * already stored at the last sync. Any exception during parsing or storage ends in onFailure
 * instead of onProgress and onDataReady.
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

public class WalkDataSyncThread extends Thread {
    Context context;
    HealthDataCommand request;
    /**
     * Raw response read as consecutive little-endian 16-bit slot values; the loop bound means an
     * odd trailing byte is ignored.
     */
    ArrayList<Byte> responseBytes;
    DataCallback callback;

    public WalkDataSyncThread(HealthDataCommand request, ArrayList<Byte> byteArray, DataCallback dataCallback, Context ctx) {
        this.request = request;
        responseBytes = byteArray;
        callback = dataCallback;
        this.context = ctx;
    }

    @Override
    public void run() {
        super.run();

        if (request.getType() == Mm02DataType.FIVE_MINUTE_WALK_DATA) {
            parseFiveMinuteWalkData();
        }
    }

    private void parseFiveMinuteWalkData() {
        ArrayList<FiveMinuteWData> list = new ArrayList<>();
        int hour = request.getStartHour();
        int minute = 0;
        ArrayList<Integer> codeValues = new ArrayList<>();
        int dailyWalkCount = 0;
        int oneHourCount = 0;
        try {
            // Two bytes per five-minute slot, little-endian
            for (int i = 0; i < responseBytes.size() - 1; i += 2) {
                // Masking each Byte with 0xff stops sign extension: bytes 0x2C, 0x01 give (0x01 <<
                // 8) | 0x2C = 300 steps.
                int intVal = (responseBytes.get(i + 1) & 0xff) << 8 | (responseBytes.get(i) & 0xff);

                LogUtil.log("INTVAL", "Before binary AND " + intVal);

                intVal = intVal & 0xffff;

                LogUtil.log("INTVAL", "After binary AND " + intVal);

                // 65535 marks a slot without a value and is not counted
                if (intVal == 65535) {
                    codeValues.add(null);
                } else {
                    // Zero adds nothing to the totals and is stored as null, the same as a slot
                    // without a value.
                    if (intVal > 0) {
                        codeValues.add(intVal);
                    } else {
                        codeValues.add(null);
                    }

                    oneHourCount += intVal;
                    dailyWalkCount += intVal;
                }
                // Every pair advances the clock five minutes, whether or not it held a value.
                minute = minute + 5;

                // Twelve slots close an hour: start hour 9 gives 09:00:00 to 10:00:00, and hour 23
                // gives an end of 24:00:00 because h is not wrapped. Slots after the last complete
                // hour form no hour record.
                if (minute == 60) {

                    String startMinute = String.format("%02d", 0);
                    String endMinute = String.format("%02d", minute);
                    int h = hour;

                    if (minute == 60) {
                        h = hour + 1;
                    }
                    String startTime = String.format("%02d", hour) + ":" + startMinute + ":00";
                    // endMinute is always 60 here, so each end time falls on the next hour's :00.
                    if (endMinute.equals("60")) {
                        endMinute = "00";
                    }
                    String endTime = String.format("%02d", h) + ":" + endMinute + ":00";

                    minute = 0;
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

                    // When stored values exist for this hour, they replace the first entries of
                    // the fresh slot list, and the hour total is then recomputed from the merged
                    // list.
                    List<Integer> loadedCodeValues = loadExistingFiveMinuteData(hour, format);

                    if (!AppUtils.isEmptyList(loadedCodeValues)) {
                        for (int index = 0; index < loadedCodeValues.size(); index++) {
                            codeValues.set(index, loadedCodeValues.get(index));
                        }

                        oneHourCount = 0;

                        //Re calculate one hour count
                        for (Integer value : codeValues) {
                            if (value != null) {
                                oneHourCount += value;
                            }
                        }
                    }

                    FiveMinuteWData data = new FiveMinuteWData(
                            format.format(request.getDate()),
                            startTime,
                            endTime,
                            codeValues, oneHourCount);

                    // The stored MAC address tags each record and also forms part of the key used
                    // to look hours up again.
                    data.setMacAddress(Mm02Preferences.getInstance(context).getBleMacAddress());
                    list.add(data);
                    // The finished list now belongs to the record, so a new list and a zero count
                    // start the next hour.
                    oneHourCount = 0;
                    codeValues = new ArrayList<>();
                    hour++;
                }
            }

            DailyWalkData dailyWalkData = new DailyWalkData();
            SimpleDateFormat dailyFormatter = new SimpleDateFormat("yyyy-MM-dd");
            // codeValues now holds only slots after the last full hour, and is empty when the
            // response ended on an hour boundary.
            String msg = "Date: " + request.getDate() + " Start Hour: " + request.getStartHour() + " End Hour: " + request.getEndHour() + " Response Byte Size : " + responseBytes.size() + " Values :" + Arrays.toString(codeValues.toArray());
            Log.d(WalkDataSyncThread.class.getSimpleName(), msg);
            dailyWalkData.setDate(dailyFormatter.format(request.getDate()));
            // This parsed total is replaced below by the repository's count for the date.
            dailyWalkData.setValue(dailyWalkCount);

            FitnessRepository.insertFiveMinuteData(context, list);

            // The daily value comes from FitnessRepository.getSyncCount, read only after the
            // hourly records above have been inserted.
            dailyWalkData.setValue(FitnessRepository.getSyncCount(context, dailyWalkData.getDate()));

            dailyWalkData.setMacAddress(Mm02Preferences.getInstance(context).getBleMacAddress());

            FitnessRepository.insertDailyWalk(context, dailyWalkData);

            // onProgress receives the hour records and daily total first; onDataReady then hands
            // the original request back.
            callback.onProgress(list, dailyWalkData);

            callback.onDataReady(request);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }

    }

    /**
     * Returns stored slot values for this hour up to the last sync's five-minute step, or null
     * when there is no last sync, it fell on another date or hour, no record is stored, or it fell
     * in the hour's first five minutes.
     */
    private List<Integer> loadExistingFiveMinuteData(int hour, SimpleDateFormat format) {

        WatchLastSync watchLastSync = FitnessRepository.getWatchLastSync(context, Mm02Preferences.getInstance(context).getBleMacAddress());
        if (watchLastSync != null) {
            long timeInLong = watchLastSync.getWalkLastSyncAt();
            Date dateTime = new Date(timeInLong);
            String startMinute = String.format("%02d", 0);
            String startTime = String.format("%02d", hour) + ":" + startMinute + ":00";

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateTime);
            int minute = cal.get(Calendar.MINUTE);
            // Last sync at 10:37 with hour 10 on the request date gives step 37 / 5 = 7, so slots
            // 0 to 6 are returned.
            int step = minute / 5;

            if (format.format(dateTime).equalsIgnoreCase(format.format(request.getDate())) && hour == cal.get(Calendar.HOUR_OF_DAY)) {
                // Hours are stored under "MAC date start" (FiveMinuteWData.buildId).
                FiveMinuteWData existingData = FitnessRepository.getFiveMinuteData(context, Mm02Preferences.getInstance(context).getBleMacAddress() + " " + format.format(dateTime) + " " + startTime);

                if (existingData != null) {
                    ArrayList<Integer> existingCodeValues = existingData.getCodevalue();

                    if (step != 0) {
                        // subList is a view on the stored list and throws if that list holds fewer
                        // than step entries.
                        return existingCodeValues.subList(0, step);
                    }
                }
            }
        }
        return null;
    }

}
