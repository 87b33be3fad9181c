/*
 * Acts only as a trampoline: it sets no view and finishes within onCreate.
 */
package com.alritra.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by name when WeChat asks to show a message from this app. It opens the launcher activity
 * with the message's extInfo as the "app-parameter" extra, then finishes.
 */
public class EnterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the package has no launcher activity, in which case this activity just
        // finishes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // A missing extra is passed on as null.
            launch.putExtra("app-parameter", getIntent().getStringExtra("app-parameter"));
            startActivity(launch);
        }
        finish();
    }
}
