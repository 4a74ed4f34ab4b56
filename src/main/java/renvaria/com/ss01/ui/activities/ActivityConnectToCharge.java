package renvaria.com.ss01.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import unnamed.R2;

/**
 * Informational screen. The OK button only finishes it and returns to the previous screen.
 */
public class ActivityConnectToCharge extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R2.Layout.activity_connect_to_charge);

    findViewById(R2.Id.ok_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
  }
}
