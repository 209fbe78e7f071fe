/*
 * Fills two text views of the about layout in onCreate: the label the package manager loads for
 * this application, and "Version " followed by the build's version name.
 */
package com.jaldatec.dictate;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name and its version.
 */
public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        TextView name = findViewById(R.id.about_us_name);
        TextView version = findViewById(R.id.about_us_version);
        name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        version.setText("Version " + BuildConfig.VERSION_NAME);
    }
}
