/*
 * Stores the current panic message as a JSON string under a single preference key and removes it
 * again, using one shared Gson instance for serialization.
 */
package unnamed;

import android.content.Context;
import com.google.gson.Gson;

public class PanicMessagePersister {

    private static Gson jsonSerializer = new Gson();

    public static void savePanicMessage(Context context, SharedLocation panicMessage) {
        PreferenceUtils.saveValue(context, CloveCommonPreferenceKey.PANIC_MESSAGE_JSON, jsonSerializer.toJson(panicMessage));
    }

    public static void clearPanicMessage(Context context) {
        PreferenceUtils.removeValue(context, CloveCommonPreferenceKey.PANIC_MESSAGE_JSON);
    }
}
