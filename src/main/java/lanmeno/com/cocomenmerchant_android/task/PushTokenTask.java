/*
 * Registers this device's Firebase push token with the server under the user's session token.
 * registerPushToken posts the push token on a worker thread and sets succeeded when the response's
 * Valid is true. deliverResult then calls onSuccess with no arguments, or onFailure with code 0
 * and the stored message.
 */
package lanmeno.com.cocomenmerchant_android.task;

import android.util.Log;

import lanmeno.com.cocomenmerchant_android.AppConfig;

import com.google.firebase.iid.FirebaseInstanceId;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This class is used to register the push token with the server. Extends from AsyncTask class.
 */
public class PushTokenTask extends BaseTask {
    private final String url = AppConfig.setTokenUrl;

    /**
     * Holds the session token sent in the token header, not the push token.
     */
    String token;

    @Override
    protected Void doInBackground(Void... params) {
        return registerPushToken(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    public PushTokenTask(String token) {
        this.token = token;
    }

    protected Void registerPushToken(Void... params) {
        Log.d(AppConfig.logTag, "request : " + url);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost   httpPost   = new HttpPost(url);

        try {
            httpPost.setHeader("Content-type", "application/json; charset=UTF-8");
            httpPost.setHeader("token", token);

            // The push token is read from FirebaseInstanceId when the request is built, not when
            // the task is constructed.
            String jsonRequest = "{\"Pushtoken\": \"" + FirebaseInstanceId.getInstance().getToken() + "\"}";
            StringEntity stringEntity = new StringEntity(jsonRequest, "UTF-8");
            httpPost.setEntity(stringEntity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                Log.d(AppConfig.logTag, json);

                JSONObject jsonObject = new JSONObject(json);
                // There is no has check here, so a missing Valid key throws JSONException and ends
                // in the catch with an empty message.
                if (jsonObject.getBoolean("Valid")) {
                    succeeded = true;
                }
                else {
                    errorMessage = jsonObject.getString("ResultMessage");
                }
            }
            else {
                errorMessage = "" + status + ")";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = "";
        }

        return null;
    }

    /**
     * Called from onPostExecute on the UI thread; nothing happens without a listener.
     */
    protected void deliverResult(Void result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (succeeded) {
            listener.onSuccess();
        } else {
            // The error code is passed as the literal 0 rather than the errorCode field.
            listener.onFailure(0, errorMessage);
        }
    }
}
