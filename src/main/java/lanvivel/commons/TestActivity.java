package lanvivel.commons;

import android.app.Activity;
import android.os.Bundle;

import unnamed.AppResources4;

/**
 * This is a plain Activity, so it gets none of CloveBaseActivity's analytics or locale handling.
 */
public class TestActivity extends Activity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources4.layout.test_layout);
    }
    
    
}
