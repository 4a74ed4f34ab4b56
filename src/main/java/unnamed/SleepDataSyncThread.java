/*
 * Background thread that turns a buffer of per-minute sleep-stage bytes into hourly records and a
 * daily summary, then passes both to the uploader. Only requests of type MINUTE_SLEEP_DATA are
 * processed; other types end the thread without touching the uploader. Each full block of 60 bytes
 * becomes one SleepMinuteData tagged with the stored device address, starting at the request's
 * start hour and rolling over into later days. An exception during processing cancels the
 * uploader.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepDataSyncThread extends Thread {

    SyncRequest request;
    ArrayList<Byte> rawData;
    RequestHandler uploader;
    Context context;

    public SleepDataSyncThread(SyncRequest request,ArrayList<Byte> data, RequestHandler uploader,Context context) {

        this.request = request;
        this.rawData = data;
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        if (request.getType() == DataType.MINUTE_SLEEP_DATA) {
            processSleepData();
        }
    }

    private void processSleepData() {

        ArrayList<SleepMinuteData> sleepMinuteDataList = new ArrayList<>();
        DailySleepData dailySleepData = new DailySleepData();


        ArrayList<Integer> minutes = new ArrayList<>();;

        // The start index is taken as an hour count from midnight of the request date, and it
        // advances by one for each record.
        int hour = request.getStartIndex();
        int totalDeepSleepMinutes = 0;
        int totalAwakeMinutes = 0;
        int totalShallowSleepMinutes = 0;
        int count = 0;

        try {

            for (int i = 0; i < rawData.size(); i++) {

                // A byte of -1 is stored as null. This keeps one slot per minute while leaving
                // that minute out of every stage total.
                if(rawData.get(i)==-1){
                    minutes.add(null);
                }else {
                    minutes.add((int) rawData.get(i));
                }

                // Codes 0, 1 and 2 count toward the awake, shallow and deep totals. Any other
                // value is kept in the list but counted nowhere.
                if (rawData.get(i) == 0) {
                    totalAwakeMinutes++;
                } else if (rawData.get(i) == 1) {
                    totalShallowSleepMinutes++;
                } else if (rawData.get(i) == 2) {
                    totalDeepSleepMinutes++;
                }

                // Bytes after the last full block of 60 never form a record: 150 bytes give two
                // hourly records, and the last 30 minutes are not recorded.
                count++;

                // every 60 minutes form one hourly record
                if (count == 60) {
                    // Records always start on the hour.
                    String minute = String.format("%02d", 00);
                    String startDate = String.format("%02d",hour % 24) + ":" + minute + ":00";
                    String endMinute = String.format("%02d", count);
                    // count is always 60 at this point, so the end is the next full hour: start
                    // hour 23 gives 23:00:00 to 00:00:00.
                    String endDate = String.format("%02d", count == 60 ? (hour + 1) % 24 : hour % 24) + ":" + (endMinute.equals("60") ? "00" : endMinute) + ":00";

                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar recordDay = Calendar.getInstance();
                    // Formatting and then reparsing the request date drops its time of day,
                    // leaving midnight of that day.
                    recordDay.setTime(dateFormat.parse(dateFormat.format(request.getDate())));
                    // Hours past 23 move the record to later days. With start index 22, the third
                    // record has hour 24, so it is dated the next day and starts at 00:00.
                    recordDay.add(Calendar.DAY_OF_MONTH, hour / 24);
                    SleepMinuteData minuteData = new SleepMinuteData(dateFormat.format(recordDay.getTime()), startDate, endDate,minutes);

                    // The score field receives the number of awake minutes in the hour.
                    minuteData.setScore(totalAwakeMinutes);
                    minuteData.setDeepMinutes(totalDeepSleepMinutes);
                    minuteData.setShallowMinutes(totalShallowSleepMinutes);
                    // The address is read from preferences for every record, and it is the same
                    // for all of them.
                    String macId = PreferencesManager.getInstance(context).getBleMacAddress();
                    minuteData.setTag(macId);

                    sleepMinuteDataList.add(minuteData);

                    hour++;
                    minutes.clear();

                    // The counters restart so that each record covers only its own 60 minutes.
                    totalAwakeMinutes = 0;
                    totalShallowSleepMinutes = 0;
                    totalDeepSleepMinutes = 0;
                    count = 0;
                }
            }


            dailySleepData.setDate(new SimpleDateFormat("yyyy-MM-dd").format(request.getDate()));
            // The daily totals come from the repository for the request's date, not from the bytes
            // just processed.
            dailySleepData.setDeepSleep(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.DEEP_SLEEP));
            dailySleepData.setLightSleep(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.LIGHT_SLEEP));
            dailySleepData.setAwakeTime(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.AWAKE));
            dailySleepData.setSleepValue(FitnessRepository.getSleepStageMinutes(context, dailySleepData.getDate(), SleepStage.TOTAL_SLEEP));

            // dispatch runs before handle, and both run only if every earlier step succeeded.
            uploader.dispatch(sleepMinuteDataList, dailySleepData);
            uploader.handle(request);

        }catch (Exception e){
            e.printStackTrace();
            // A failure in date parsing, the repository, dispatch or handle lands here and cancels
            // the uploader.
            uploader.cancel();
        }
    }
}
