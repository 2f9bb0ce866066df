/*
 * Shows CleanFragment in the shared host layout.
 */
package com.calvetec.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calvetec.battery.R;
import com.calvetec.clean.CleanFragment;

/** Hosts the junk cleaner. */
public final class CleanJunkActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cleaner_host);
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // adding another would stack a duplicate in R.id.X.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.X, new CleanFragment()).commit();
        }
    }
}
