package lanmeno.com.cocomenmerchant_android;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    /**
     * Fetches the current InstanceID token, logs it and passes it on.
     */
    @Override
    public void a() {
        // Get the InstanceID token.
        String refreshedToken = FirebaseInstanceId.a().d();
        // The full token is written to the debug log under the app's log tag.
        Log.d(AppConfig.logTag, "FirebaseIDService Firebase Token : " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
