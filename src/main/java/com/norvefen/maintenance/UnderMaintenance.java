/*
 * Shows a fixed maintenance screen by inflating its layout; the activity holds no state and takes
 * no input.
 */
package com.norvefen.maintenance;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.arema.apps.R;

public class UnderMaintenance extends AppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.d_activity_maintenance);
  }
}
