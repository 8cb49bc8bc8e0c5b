/*
 * Gives each test a fresh MerchantServer on a loopback port, points AppConfig's six static URLs at
 * it and makes Robolectric's AsyncTask executor run work on the calling thread. after() does not
 * restore AppConfig, so a URL that a test changes stays changed until the next before() rewrites
 * it.
 */
package lanmeno.com.cocomenmerchant_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import lanmeno.com.cocomenmerchant_android.task.LoginTask;
import lanmeno.com.cocomenmerchant_android.task.TaskCallback;

import merchantserver.MerchantServer;

/**
 * Starts the merchant server stand-in on a free local port and points AppConfig's URLs at it.
 * The app's tasks run their requests as soon as they are started; idle() then delivers their
 * results on the main looper.
 */
public class MerchantServerRule extends ExternalResource {
    MerchantServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system choose the port, so the URLs are built from url() after the
        // server has started.
        server = MerchantServer.start(0);
        String url = server.url();
        AppConfig.accountUrl = url + "Account";
        AppConfig.encodeGuidUrl = url + "EncodeGuid";
        AppConfig.depositRecordUrl = url + "DepositRecord";
        AppConfig.depositCheckUrl = url + "DepositCheck";
        AppConfig.setTokenUrl = url + "SetToken";
        AppConfig.virtualExchangeRecordListUrl = url + "VirtualExchangeRecordList";
        // Runnable::run does each background job inline, so execute() returns only after the HTTP
        // call is done.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs all main-looper work that is due now; it does not advance the clock, so delayed posts
     * stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with the app's LoginTask and returns the server's token, or null when refused. */
    static String logIn(String account, String password) {
        // A one-slot array lets the anonymous callback write the token; it stays null if onFailure
        // runs instead.
        final String[] token = new String[1];
        LoginTask task = new LoginTask(account, password);
        task.setListener(new TaskCallback() {
            @Override
            public void onSuccess(Object... args) {
                token[0] = (String) args[0];
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
        task.execute();
        idle();
        return token[0];
    }

    /** A finger put down on view at (x, y), moved by (dx, dy) and lifted. */
    static void drag(View view, float x, float y, float dx, float dy) {
        // All events share the down time and step 50 ms apart; the halfway move gives detectors a
        // middle sample, e.g. x 100 with dx -60 moves to 70, then 40, and lifts at 40.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
