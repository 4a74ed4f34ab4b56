/*
 * Shows the activity_connect_to_charge layout and closes the screen when its OK button is tapped;
 * it keeps no state and returns no result.
 */
package renvaria.com.ss01.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.renvaria.android.titanconnected.R;

public class ActivityConnectToCharge extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_connect_to_charge);

    findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
