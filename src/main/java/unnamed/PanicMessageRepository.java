/*
 * Keeps an ordered list of panic messages in a process-wide singleton and mirrors it to private
 * shared preferences as a JSON array. Each public method loads the list from preferences if it is
 * not yet in memory, so after the first load it is served from memory. Changes write the whole
 * list back, newest first, and add keeps panic codes unique. The Context is needed only to reach
 * the application's preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class PanicMessageRepository {

    private static final String TAG = "tr";
    private static PanicMessageRepository instance = new PanicMessageRepository();

    /**
     * Null means the list is not loaded yet. load replaces it with a list, which is empty when
     * nothing is stored.
     */
    private ArrayList<SharedLocation> panicMessages = null;
    Gson serializer = new Gson();

    private PanicMessageRepository() { }

    public static synchronized PanicMessageRepository getInstance() {
        return instance;
    }

    private void save(Context context ) {
        // The application context is used so every caller reaches the same preferences file,
        // whatever context it passes in.
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("clove-panic-preferences", Context.MODE_PRIVATE);
        try {
            if(panicMessages != null) {
                // commit writes synchronously. The write runs only for a loaded list, since a null
                // list has nothing to persist.
                preferences.edit().putString("clove-panic", serializer.toJson(panicMessages)).commit();
            }
        } catch (Exception e) { }
    }

    private void load(Context context){
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("clove-panic-preferences", Context.MODE_PRIVATE);
        String rawPanicMessages = preferences.getString("clove-panic", null);

        if(rawPanicMessages == null) {
            panicMessages = new ArrayList<>();
        }
        else {
            // The TypeToken keeps the generic element type, so Gson builds SharedLocation objects
            // instead of maps.
            this.panicMessages = serializer.fromJson(rawPanicMessages, new TypeToken<List<SharedLocation>>(){}.getType());
        }
    }

    /**
     * Any entry with the same panic code is removed first, so codes stay unique and the new entry sits
     * at index 0.
     */
    public void add(Context context, SharedLocation rawSharedLocation) {
        if(this.panicMessages == null) load(context);
        remove(context, rawSharedLocation.getPanicCode());
        panicMessages.add(0, rawSharedLocation);
        save(context);
    }

    /**
     * Returns the first entry whose panic code matches, or null when none does. Stored panic codes
     * must not be null.
     */
    public SharedLocation find(Context context, String matchID) {
        if(this.panicMessages == null) load(context);
        SharedLocation rawSharedLocationFound = null;

        for (SharedLocation sharedLocation : this.panicMessages) {
            if(sharedLocation.getPanicCode().equals(matchID)){
                rawSharedLocationFound = sharedLocation;
                break;
            }
        }

        return rawSharedLocationFound;
    }

    public void remove(Context context, String matchID) {
        if(this.panicMessages == null) load(context);
        SharedLocation sharedLocation = null;

        // Only the first match is taken, and add keeps codes unique, so at most one entry can
        // match.
        for (SharedLocation searchSharedLocation : panicMessages) {
            if(searchSharedLocation.getPanicCode().equals(matchID)){
                sharedLocation = searchSharedLocation;
                break;
            }
        }

        // Nothing is written when no entry matches.
        if(sharedLocation != null) {
            this.panicMessages.remove(sharedLocation);
            save(context);
        }
    }

    public int count(Context context) {
        if(this.panicMessages == null) load(context);
        return this.panicMessages.size();
    }

    public boolean allResolved(Context context) {
        if(this.panicMessages == null) load(context);
        // The flag starts as true, so an empty list counts as all resolved.
        boolean allResolved = true;

        for (SharedLocation sharedLocation : this.panicMessages) {
            if(!sharedLocation.isResolved()){
                allResolved = false;
                break;
            }
        }

        return allResolved;
    }


    public String latestPanicId(Context context){
        if(this.panicMessages == null) load(context);
        // Index 0 holds the most recently added message, because add inserts there. An empty list
        // returns null.
        if(this.panicMessages.size() > 0) {
            return this.panicMessages.get(0).getPanicCode();
        }
        return null;
    }


}
