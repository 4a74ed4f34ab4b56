/*
 * Minimal activity that only inflates test_layout as its content view.
 */
package lanvivel.commons;

import android.app.Activity;
import android.os.Bundle;

import com.renvaria.android.titanconnected.R;

public class TestActivity extends Activity {
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_layout);
    }
    
    
}
