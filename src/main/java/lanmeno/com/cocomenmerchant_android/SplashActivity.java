/*
 * Routes each launch once and finishes: the first_open flag in the app's preferences picks the
 * welcome guide while unset and the login screen once set.
 */
package lanmeno.com.cocomenmerchant_android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher. The first open goes to the welcome guide, which records first_open in the cocomen
 * preferences; every later open goes to the login screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key reads as false, so a fresh install, or one with cleared data, opens the
        // guide.
        boolean opened = getSharedPreferences("cocomen", Context.MODE_PRIVATE).getBoolean("first_open", false);
        Intent intent;
        if (opened) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, WelcomeGuideActivity.class);
        }
        startActivity(intent);
        // finish removes the splash, so Back from the next screen does not return to it.
        finish();
    }
}
