package net.veltalio.baselib.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the watch library: Bluetooth state, time slots, the watch's temperature value and
 * the library's log files on external storage.
 */
public final class MUtils {

    /** Folder of the library's files on external storage. */
    private static final String APP_FOLDER = "WatchDemo";

    private MUtils() {
    }

    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public static boolean isBTEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** A copy of the calendar, minutes earlier. */
    public static Calendar getCalReducedMinutes(Calendar calendar, long minutes) {
        Calendar result = (Calendar) calendar.clone();
        result.setTimeInMillis(calendar.getTimeInMillis() - minutes * 60_000L);
        return result;
    }

    /**
     * The watch sends a temperature as a little-endian count of tenths of a degree: {0x6D, 0x01}
     * (365) gives 36.5.
     */
    public static double getDouble(byte[] data) {
        return MByteArray.byteArray2Int(data) / 10.0;
    }

    /** Root of external storage. */
    public static String getStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The library's folder on external storage, or null when the storage is not mounted. */
    public static File getExternalStorageDirectory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        return new File(getStorageDirectory(), APP_FOLDER);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Appends a time-stamped line to the log file (debug builds only). */
    public static void writeInfo(String text, String fileName) {
        writeInfo(text, true, fileName);
    }

    /** Writes a time-stamped line to the log file in the sub-folder (debug builds only). */
    public static void writeInfo(String text, String folder, String fileName) {
        File dir = getExternalStorageDirectory();
        if (dir != null && folder != null && !folder.isEmpty()) {
            dir = new File(dir, folder);
        }
        write(dir, text, true, fileName);
    }

    /** Writes a time-stamped line to the log file, appended or replacing it (debug builds only). */
    public static void writeInfo(String text, boolean append, String fileName) {
        write(getExternalStorageDirectory(), text, append, fileName);
    }

    private static void write(File dir, String text, boolean append, String fileName) {
        if (!MLog.DEBUG || dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        MStream.write(new File(dir, fileName), time + " " + text + "\n", append);
    }
}
