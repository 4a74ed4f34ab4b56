/*
 * Runs on its own thread to turn a list of per-minute sleep codes (0 awake, 1 light, 2 deep) into
 * one SleepMinuteData record per 60 bytes, saving them through FitnessRepository. One second
 * later, on the main thread, it reads the day's stage totals back and reports to the
 * RequestListener. Records start at the session's start hour and advance one hour each, wrapping
 * after 23. A failure before that post calls onRequestFailure instead.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import renvaria.com.ss01.sleep.filtering.SleepDataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MinuteSleepProcessor extends Thread{
    Context context;
    private final SleepDataModel model;
    RequestListener callback;
    ArrayList<Byte> rawBytes;
    ActivityDataRequest session;

    public MinuteSleepProcessor(ActivityDataRequest session, ArrayList<Byte> rawBytes, RequestListener requestListener, Context context, SleepDataModel model) {
        this.session = session;
        this.rawBytes = rawBytes;
        this.callback = requestListener;
        this.context = context;
        this.model = model;
    }

    @Override
    public void run() {
        super.run();
        // Sessions of any other type end the thread without calling the listener.
        if (session.getType() == ActivityDataType.MINUTE_SLEEP_DATA) {
            processMinuteData();
        }
    }

    private void processMinuteData() {
        ArrayList<SleepMinuteData> rawData = new ArrayList<>();
        int lightlevelsum = 0, deeplevelsum = 0, awakesum = 0;

        DailySleepData dailySleepData = new DailySleepData();
        ArrayList<Integer> sleepData = new ArrayList<>();
        int hr, count = 0;
        int startHour = session.getStartHour();
        hr = startHour;
        try {


            for (int i = 0; i < rawBytes.size(); i++) {
                // A -1 byte is kept as a null entry, so every byte still holds one minute position
                // in the hour's list.
                if (rawBytes.get(i)==-1){
                    sleepData.add(null);
                }else{
                    sleepData.add((int) rawBytes.get(i));
                }
                if (rawBytes.get(i) == 0) {
                    //Awake > No Sleep
                    awakesum++;
                } else if (rawBytes.get(i) == 1) {
                    //Light Level
                    lightlevelsum++;
                } else if (rawBytes.get(i) == 2) {
                    //Deep Sleep
                    deeplevelsum++;
                }


                // Bytes after the last full group of 60 are counted but never written to a record.
                count++;

                // one record per hour of minute values
                if (count == 60) {

                    String h = String.format("%02d", 0);
                    String startTime = String.format("%02d", hr) + ":" + h + ":00";

                    String minA = String.format("%02d", count);
                    // count is always 60 here, so the end is hr + 1 at minute 00; e.g. hr 22 gives
                    // 22:00:00 to 23:00:00.
                    String endHour = String.format("%02d", (count == 60) ? hr + 1 : hr);
                    if (minA.equals("60")) {
                        minA = "00";
                    }
                    String endTime = endHour + ":" + minA + ":00";
                    String date;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    // calendar holds the day before the session start date and is used only for
                    // hours 12 to 23.
                    calendar.setTime(session.getStartDate());
                    calendar.add(Calendar.DATE, -1);
                    date = sdf.format(session.getStartDate());

                    // hours from 12 onwards are dated to the previous day
                    if(hr>=12)
                    {
                        date = sdf.format(calendar.getTime());
                    }

                    SleepMinuteData sleepmin = new SleepMinuteData(date, startTime, endTime, sleepData);
                    // The score field receives the hour's awake-minute count.
                    sleepmin.setScore(awakesum);
                    sleepmin.setDeepMinutes(deeplevelsum);
                    sleepmin.setShallowMinutes(lightlevelsum);
                    sleepmin.setTag(PreferenceStore.getInstance(context).getBleMacAddress());
                    rawData.add(sleepmin);


                    // Wraps 23 to 0 so the next record's start hour stays within 0 to 23.
                    hr = ((hr == 23) ? -1 : hr);
                    hr = hr + 1;
                    count = 0;
                    sleepData = new ArrayList<>();
                    lightlevelsum = 0;
                    awakesum = 0;
                    deeplevelsum = 0;
                }


            }

            // Records are saved before the delayed summary queries run.
            FitnessRepository.saveRecords(context, rawData);


            // Runs one second later on the main thread, outside the surrounding try block, so its
            // exceptions never reach onRequestFailure; onNotify always comes before
            // onRequestSuccess.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // The daily totals are looked up by the session start date, not by the
                    // previous-day date given to evening records.
                    dailySleepData.setDate(sdf.format(session.getStartDate()));
                    dailySleepData.setDeepSleep(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.DEEP_SLEEP));
                    dailySleepData.setLightSleep(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.LIGHT_SLEEP));
                    dailySleepData.setAwakeTime(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.AWAKE));
                    dailySleepData.setSleepValue(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.TOTAL_SLEEP));
                    callback.onNotify(rawData, dailySleepData);
                    callback.onRequestSuccess(session);
                }
            }, 1000);

        } catch (Exception ex) {
            // Any exception, including one from saving, reports the session as failed and skips
            // the delayed summary.
            ex.printStackTrace();
            callback.onRequestFailure(session);
        }
    }

}
