/*
 * Base activity for the app's screens. A static counter of started activities, shared by all
 * subclasses, keeps the shared alive flag. Each start reports the subclass's getScreenName to
 * Firebase Analytics and to AppUtils.logEvent. Every activity's base context is wrapped by
 * LocaleHelper before it is attached. Toolbar helpers look up fixed view ids, so they need a
 * content view holding those ids, and the toast helpers inflate a custom layout.
 */
package lanvivel.commons;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import com.renvaria.android.titanconnected.R;
import unnamed.AppUtils;
import unnamed.EventBuilder;
import unnamed.LegacyEventType;
import unnamed.LocaleHelper;

public abstract class CloveBaseActivity extends AppCompatActivity {
    
    Handler bleServiceHandler = new Handler();
    
    /**
     * One flag shared by all subclasses. It is set on any onStart or onResume, and cleared when
     * the last started activity stops.
     */
    public static boolean isApplicationAlive = false;
    
    /**
     * Raised in onStart and lowered in onStop. For example, A starts (1), B starts (2), A stops
     * (1) and the flag stays true, then B stops (0) and it turns false.
     */
    private static int startedActivityCount = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Resuming sets the flag without touching the counter.
        isApplicationAlive = true;
    }
    
    @Override
    public void onStart() {
        Bundle b = new Bundle();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The same screen name is passed as both the screen name and the class override.
        mFirebaseAnalytics.setCurrentScreen(this, getScreenName(), getScreenName());
        
        AppUtils.logEvent(LegacyEventType.kh_open.toString(), EventBuilder.create().setScreenName(getScreenName()));
        // The count is raised before the flag is set, so onStop can later derive the flag from the
        // count alone.
        startedActivityCount++;
        isApplicationAlive = true;
        super.onStart();
    }
    
    @Override
    public void onStop() {
        Bundle b = new Bundle();
        super.onStop();
        startedActivityCount--;
        isApplicationAlive = startedActivityCount > 0;
    }
    
    /**
     * Supplies the name that onStart sends to both analytics calls on every start.
     */
    public abstract String getScreenName();
    
    /**
     * Needs a layout with toolbar_title and toolbar_back_iv. It shows the string resource as the
     * title and wires the back icon to onBackPressed.
     */
    public void setToolbarTitle(int resourceId) {
        final String name = this.getResources().getString(resourceId);
        ((TextView) findViewById(R.id.toolbar_title)).setText(name);
        
        ((ImageView) findViewById(R.id.toolbar_back_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    
    /**
     * Installs the toolbar as the action bar and turns on the home-as-up button when an action bar
     * results.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }
    
    /**
     * hidden_view is optional and null-checked, but toolbar_back_iv must exist in the layout.
     */
    public void hideBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.toolbar_back_iv);
        if (findViewById(R.id.hidden_view) != null) {
            findViewById(R.id.hidden_view).setVisibility(View.GONE);
        }
        backButton.setVisibility(View.GONE);
        
    }
    
    /**
     * Any exception, such as a missing divider view, is caught and only printed, so the call
     * cannot crash the screen.
     */
    public void showToolbarDivider() {
        try {
            findViewById(R.id.toolbar_divider).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Inflates with a null parent, and sets the text only if toast_text exists. length is a Toast
     * duration constant, and the caller must call show().
     */
    public static Toast makeCloveToast(Context context, String message, int length) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.clove_custom_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_text);
        if (textView != null) {
            textView.setText(message);
        }
        Toast toast = new Toast(context);
        toast.setDuration(length);
        toast.setView(view);
        return toast;
    }
    
    public static Toast makeCloveToastFromResource(Context context, int messageId, int length) {
        String message = context.getResources().getString(messageId);
        return makeCloveToast(context, message, length);
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before attachment, so resources loaded by this activity resolve with
        // that locale.
        super.attachBaseContext(LocaleHelper.applyDefaultLocale(newBase));
    }
}
