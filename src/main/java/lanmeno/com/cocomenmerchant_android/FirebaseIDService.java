package lanmeno.com.cocomenmerchant_android;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import lanmeno.com.cocomenmerchant_android.task.PushTokenTask;
import lanmeno.com.cocomenmerchant_android.util.PrefsUtil;

public class FirebaseIDService extends FirebaseInstanceIdService {

    /**
     * Fetches the current InstanceID token, logs it and passes it on.
     */
    @Override
    public void onTokenRefresh() {
        // Get the InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The full token is written to the debug log under the app's log tag.
        Log.d(AppConfig.logTag, "FirebaseIDService Firebase Token : " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the token to the server with the saved login token, as MainActivity.registerPush
     * does. PushTokenTask reads the current token itself.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        new PushTokenTask(PrefsUtil.getString(this, "token")).execute();
    }
}
