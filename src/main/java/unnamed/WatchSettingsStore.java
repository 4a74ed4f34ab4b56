/*
 * Implements IWatchSettings by keeping watch details as separate keys in one private
 * SharedPreferences file. Each setter writes with commit(), a synchronous disk write that blocks
 * the calling thread. Each getter reopens the file and reads one key. Alarm, sedentary, step-mode
 * and battery-days settings are not stored: their setters return false and their getters return 0.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import net.veltalio.lib.util.IWatchSettings;

/**
 * Every value is stored in the private "veltalio_demo" preferences file. Getters return null for
 * strings and 0 for ints when nothing has been stored.
 */
public class WatchSettingsStore implements IWatchSettings {
    /**
     * Every method opens the preferences through this context, so it must remain usable for as
     * long as the store is.
     */
    private Context context;

    public WatchSettingsStore(Context context) {
        this.context = context;
    }

    @Override
    public boolean setBindWatchMac(String mac) {
        // The commit result is not passed on; this method returns true in every case.
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("watch_mac", mac);
        editor.commit();
        return true;
    }

    @Override
    public String getBindWatchMac() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        // Reads the key written by setBindWatchMac, so the two key strings must match.
        String mac = preferences.getString("watch_mac", null);
        return mac;
    }

    @Override
    public boolean setWatchModel(String s) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("watch_model", s);
        editor.commit();
        // Returns false in every case, even though the model has just been written.
        return false;
    }

    @Override
    public String getWatchModel() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        String model = preferences.getString("watch_model", null);
        return model;
    }


    @Override
    public boolean setPcbaSN(String s) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pcba_sn", s);
        editor.commit();
        // Returns true in every case, like setBindWatchMac.
        return true;
    }

    @Override
    public String getPcbaSN() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        // Reads the key written by setPcbaSN.
        String sn = preferences.getString("pcba_sn", null);
        return sn;
    }

    @Override
    public boolean setWatchSN(String s) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("watch_sn", s);
        editor.commit();
        // Returns true in every case.
        return true;
    }

    @Override
    public String getWatchSN() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        String watch_sn = preferences.getString("watch_sn", null);
        return watch_sn;
    }

    @Override
    public boolean setWatchPower(int i) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as an int under its own key; getWatchPower reads it back.
        editor.putInt("watch_power", i);
        editor.commit();
        // Returns false in every case, as do the setters for version, hardware version, ROM type,
        // target and real step.
        return false;
    }

    @Override
    public int getWatchPower() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        int watch_power = preferences.getInt("watch_power", 0);
        return watch_power;
    }

    @Override
    public boolean setWatchVersion(String s) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The version string is stored under watch_rom_ver, the key getWatchVersion reads.
        editor.putString("watch_rom_ver", s);
        editor.commit();
        return false;
    }

    @Override
    public String getWatchVersion() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        String version = preferences.getString("watch_rom_ver", null);
        return version;
    }

    @Override
    public boolean setWatchHWVersion(int i) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as an int, separate from the string version above.
        editor.putInt("watch_hw_ver", i);
        editor.commit();
        return false;
    }

    @Override
    public int getWatchHWVersion() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        int version = preferences.getInt("watch_hw_ver", 0);
        return version;
    }

    @Override
    public boolean setWatchRomType(int i) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Read back by getWatchRomType from the same key.
        editor.putInt("watch_rom_type", i);
        editor.commit();
        return false;
    }

    @Override
    public int getWatchRomType() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        int type = preferences.getInt("watch_rom_type", 0);
        return type;
    }

    @Override
    public boolean setWatchTarget(int i) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Read back by getWatchTarget from the same key.
        editor.putInt("watch_target", i);
        editor.commit();
        return false;
    }

    @Override
    public int getWatchTarget() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        int target = preferences.getInt("watch_target", 0);
        return target;
    }

    @Override
    public boolean setRealStep(int i) {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The last real-time step value written through this store, read back by getRealStep.
        editor.putInt("watch_real_step", i);
        editor.commit();
        return false;
    }

    @Override
    public int getRealStep() {
        SharedPreferences preferences = context.getSharedPreferences("veltalio_demo", Context.MODE_PRIVATE);
        int step = preferences.getInt("watch_real_step", 0);
        return step;
    }

    @Override
    public boolean setStepMode(int i) {
        // Nothing is stored; the value is discarded.
        return false;
    }

    @Override
    public boolean setWatchAlarmClock(int i, long l) {
        // No alarm is stored for any index.
        return false;
    }

    @Override
    public long getWatchAlarmClock(int i) {
        // Returns 0 for every index, since setWatchAlarmClock stores nothing.
        return 0;
    }

    @Override
    public boolean setWatchSedentary(long l) {
        // Discards the value without storing it.
        return false;
    }

    @Override
    public long getWatchSedentary() {
        // Returns 0, since setWatchSedentary stores nothing.
        return 0;
    }

    @Override
    public boolean setPowerLeftDay(int i) {
        // Discards the value without storing it.
        return false;
    }

    @Override
    public int getPowerLeftDay() {
        // Returns 0, since setPowerLeftDay stores nothing.
        return 0;
    }

    @Override
    public int getStepMode() {
        // Returns 0, since setStepMode stores nothing.
        return 0;
    }
}
