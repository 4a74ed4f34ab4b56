/*
 * Runs on its own thread and turns a sleep reply into hourly records and a daily summary for a
 * DataCallback. run handles only MINUTE_SLEEP_DATA commands. processSleepData groups the raw bytes
 * into 60-entry hours, each dated and timed from the command's date and start hour. It then reads
 * the day's stage totals from FitnessRepository and reports them through onProgress, followed by
 * onDataReady, or reports onFailure if anything throws.
 */
package unnamed;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SleepDataThread extends Thread{
    HealthDataCommand data;
    ArrayList<Byte> bytes;
    DataCallback callback;
    Context context;

    public SleepDataThread(HealthDataCommand data, ArrayList<Byte> bytes, DataCallback callback, Context context){
        this.data = data;
        this.bytes = bytes;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        // For any other type, the thread ends without calling the callback.
        if(data.getType() == Mm02DataType.MINUTE_SLEEP_DATA) {
            processSleepData();
        }
    }

    private void processSleepData(){
        ArrayList<SleepMinuteData> sleepData = new ArrayList<>();
        DailySleepData dailyData = new DailySleepData();
        ArrayList<Integer> rawValues = new ArrayList<>();
        int startHour = data.getStartHour();
        int score = 0;
        int idleMinutes = 0, deepMinutes = 0, shallowMinutes = 0;
        try{
            for(int i=0;i<bytes.size();i++){
                // 0xFF marks a missing minute and becomes a null entry. Other bytes are kept as
                // signed values.
                if(bytes.get(i) == (byte) 0xFF){
                    rawValues.add(null);
                }else{
                    rawValues.add(Integer.valueOf(bytes.get(i)));
                }
                // Counts 0, 1 and 2 per hour. The 0xFF marker and any other value are counted in
                // neither total, but they still use up one of the hour's 60 slots.
                if(bytes.get(i) == 0){
                    idleMinutes++;
                }else if(bytes.get(i) == 1){
                    shallowMinutes++;
                }else if(bytes.get(i) == 2){
                    deepMinutes++;
                }
                score++;
                // A record is emitted only after a full 60 entries, so a trailing partial hour is
                // dropped. Example: 150 bytes give two records.
                if(score == 60){
                    String st_min = String.format("%02d", 0);
                    // Hours wrap at 24 while the date moves forward by startHour/24 days. Example:
                    // start hour 22 with 180 bytes gives 22:00-23:00 and 23:00-00:00 on the
                    // command date, then 00:00-01:00 on the next day.
                    int hourOfDay = startHour % 24;
                    String st = String.format("%02d", hourOfDay)+":"+st_min+":"+"00";
                    // score is always 60 here, so the end time is always the next hour at minute
                    // 00.
                    String endMinText = String.format("%02d", score);
                    int endHour = endMinText.equals("60") ? (hourOfDay+1) % 24 : hourOfDay;
                    String enMin = endMinText.equals("60") ? "00" : endMinText;
                    String en = String.format("%02d", endHour)+":"+enMin+":"+"00";
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(sdf.parse(sdf.format(data.getDate())));
                    cal.add(Calendar.DAY_OF_MONTH, startHour / 24);
                    SleepMinuteData sleepMin = new SleepMinuteData(sdf.format(cal.getTime()), st, en, rawValues);
                    sleepMin.setScore(idleMinutes);
                    sleepMin.setDeepMinutes(deepMinutes);
                    sleepMin.setShallowMinutes(shallowMinutes);
                    sleepMin.setTag(Mm02Preferences.getInstance(context).getBleMacAddress());
                    sleepData.add(sleepMin);
                    startHour+=1;
                    rawValues.clear();
                    idleMinutes=0;
                    deepMinutes = 0;
                    shallowMinutes = 0;
                    score = 0;
                }
            }

            // Daily totals come from FitnessRepository for the command's date rather than from the
            // bytes parsed above.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            dailyData.setDate(sdf.format(data.getDate()));
            dailyData.setDeepSleep(FitnessRepository.getSleepStageMinutes(this.context, dailyData.getDate(), SleepStage.DEEP_SLEEP));
            dailyData.setLightSleep(FitnessRepository.getSleepStageMinutes(this.context, dailyData.getDate(), SleepStage.LIGHT_SLEEP));
            dailyData.setAwakeTime(FitnessRepository.getSleepStageMinutes(this.context, dailyData.getDate(), SleepStage.AWAKE));
            dailyData.setSleepValue(FitnessRepository.getSleepStageMinutes(this.context, dailyData.getDate(), SleepStage.TOTAL_SLEEP));

            // onProgress receives the hour list and the daily summary as two varargs, before
            // onDataReady is called.
            callback.onProgress(sleepData, dailyData);
            callback.onDataReady(data);
        }catch(Exception e){
            e.printStackTrace();
            callback.onFailure();
        }
    }
}
