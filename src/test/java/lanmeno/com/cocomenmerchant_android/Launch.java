/*
 * Runs the app end to end from a JUnit method, reporting what happens through printed lines. show
 * builds each activity, waits for pending work, and follows any screen that finishes after
 * starting another, so a splash that hands on is passed through to where the user would land. The
 * optional login path then fills the form on the screen reached from the guide and prints either
 * the refusal dialog's text or the main screen's shop, balance and list sizes.
 */
package lanmeno.com.cocomenmerchant_android;

import static lanmeno.com.cocomenmerchant_android.MerchantServerRule.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (see README), not a test: the test run does not pick it up. It starts the
 * merchant server stand-in on a free local port, points AppConfig at it, launches the manifest's
 * launcher activity under Robolectric and prints each screen shown. With -Dlogin=account:password
 * it goes on through the guide's skip button and the login form to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Rule
    public MerchantServerRule server = new MerchantServerRule();

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Merchant server stand-in at " + server.server.url());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Asks the package manager rather than naming SplashActivity, so the run starts whatever
        // the manifest marks as launcher.
        String launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        Activity screen = show(intent.setClassName(context, launcher));

        String login = System.getProperty("login");
        // Only the guide's skip button is driven, so the login path needs the guide; when login is
        // unset or another screen was reached, the run ends after printing it.
        if (login == null || !(screen instanceof WelcomeGuideActivity)) {
            return;
        }
        screen.findViewById(R.id.btn_skip).performClick();
        // Skip starts the splash, which now sees first_open saved and passes on to login, so show
        // returns the login screen. The property is split at its first colon, so a:b:c gives
        // account a and password b:c; with no colon, indexOf returns -1 and substring(0, -1)
        // throws.
        screen = show(shadowOf(screen).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.idEditText)).setText(login.substring(0, login.indexOf(':')));
        ((EditText) screen.findViewById(R.id.pwdEditText)).setText(login.substring(login.indexOf(':') + 1));
        // The box must be ticked, or login stops at the terms message before contacting the
        // server.
        screen.findViewById(R.id.checkbox).performClick();
        screen.findViewById(R.id.loginButton).performClick();
        // Lets the login request and its reply run before the next screen is looked for.
        idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // No started screen means login was refused, and the reason is in the latest alert dialog.
        if (next == null) {
            System.out.println("Message: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            return;
        }
        screen = show(next);
        System.out.println("Shop: " + ((TextView) screen.findViewById(R.id.title)).getText()
                + ", balance " + ((TextView) screen.findViewById(R.id.depositTextView)).getText()
                + ", deposit requests " + ((ListView) screen.findViewById(R.id.listView)).getCount()
                + ", prize records " + ((ListView) screen.findViewById(R.id.listViewVirtual)).getCount());
    }

    /** Starts the screen intent names, follows the screens it hands on to, and returns the one shown. */
    private Activity show(Intent intent) throws Exception {
        // The class comes from the intent's component name, so the intent must name one
        // explicitly, as the launcher lookup and the started intents do.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        System.out.println("Screen: " + type.getSimpleName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only a screen that both finishes and started another is passed through, recursively; one
        // that starts a screen but stays open is returned as is.
        if (activity.isFinishing() && next != null) {
            return show(next);
        }
        return activity;
    }
}
