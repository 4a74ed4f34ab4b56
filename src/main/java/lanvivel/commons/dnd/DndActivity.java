package lanvivel.commons.dnd;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.DndFragment;
import unnamed.Prefs;

/**
 * The do-not-disturb step of the Clove start: shows DndFragment and, once the user has called or
 * skipped, records that the step was shown and returns OK to the splash.
 */
public class DndActivity extends AppCompatActivity implements DndFragment.DndFragmentListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, DndFragment.newInstance(null, null)).commit();
        }
    }

    @Override
    public void onDndInteraction(Uri uri) {
        Prefs.setDndShown(getApplicationContext(), true);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
