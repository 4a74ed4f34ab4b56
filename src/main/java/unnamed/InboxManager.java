/*
 * Keeps one in-memory inbox list, loads it lazily from private SharedPreferences as Gson JSON, and
 * writes it back after every change. addMessage and setInbox both save and then post an
 * InboxChangedEvent on the default EventBus so screens can reload.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import lanvivel.commons.inbox.model.InboxMessageModel;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import org.greenrobot.eventbus.EventBus;

public class InboxManager {
    private static final String TAG = "so";
    private static InboxManager INSTANCE = new InboxManager();
    /**
     * Null means not loaded yet; getInbox and addMessage load it on first use.
     */
    private ArrayList<InboxMessageModel> messages = null;
    Gson converter = new Gson();

    private InboxManager() {

    }

    public synchronized static InboxManager getInstance() {
        return INSTANCE;
    }

    private void saveInbox(Context context) {
        SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences("clove-inbox-preferences", Context.MODE_PRIVATE);

        try {
            if (messages != null) {
                String json = converter.toJson(messages);
                // commit() writes synchronously on the calling thread; any exception is swallowed,
                // leaving the change in memory only.
                sharedPrefs.edit().putString("clove-inbox", json).commit();
            }
        } catch (Exception e) {
            //do nothing
        }


    }

    private void loadInbox(Context context) {
        SharedPreferences sharedPrefs = context.getApplicationContext().getSharedPreferences("clove-inbox-preferences", Context.MODE_PRIVATE);
        String json = sharedPrefs.getString("clove-inbox", null);
        // No saved key yet gives an empty list instead of null.
        if (json == null) {
            this.messages = new ArrayList<InboxMessageModel>();
        } else {
            ArrayList<InboxMessageModel> inbox = converter.fromJson(json, new TypeToken<List<InboxMessageModel>>() {
            }.getType());
            this.messages = inbox;
        }
    }

    /**
     * Returns the cached list itself, so edits by the caller change the cache but are not saved
     * until setInbox or addMessage runs.
     */
    public ArrayList<InboxMessageModel> getInbox(Context context) {
        if (messages == null) {
            loadInbox(context);
        }

        return this.messages;
    }

    public void addMessage(Context context, InboxMessageModel message) {
        if (messages == null) {
            loadInbox(context);
        }

        // Index 0 keeps the newest message first.
        messages.add(0, message);
        saveInbox(context);
        EventBus.getDefault().post(new InboxChangedEvent());

    }

    /**
     * A null list is ignored; otherwise the given instance itself becomes the cache.
     */
    public void setInbox(Context context, ArrayList<InboxMessageModel> messages) {
        if (messages != null) {
            this.messages = messages;
            saveInbox(context);
            EventBus.getDefault().post(new InboxChangedEvent());
        }

    }

}
