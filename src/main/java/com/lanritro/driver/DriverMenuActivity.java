package com.lanritro.driver;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lanritro.R;

/**
 * Where the socket's driver job notifications lead. The driver screens are not part of the
 * passenger app, so this only names the app.
 */
public class DriverMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.app_name);
        setContentView(textView);
    }
}
