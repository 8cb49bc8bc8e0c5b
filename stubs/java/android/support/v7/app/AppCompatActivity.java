package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity (see README, "Stand-ins"). The app's
 * screens only use what a plain Activity has.
 */
public class AppCompatActivity extends Activity {
}
