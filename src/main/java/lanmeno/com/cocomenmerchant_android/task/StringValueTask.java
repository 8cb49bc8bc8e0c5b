/*
 * Posts a request authenticated by the session token and hands back the single string the server
 * returns in Value. requestValue runs on a worker thread and sets succeeded only when Valid is
 * true and Value was read. deliverResult, run from onPostExecute, then calls onSuccess with that
 * string, or onFailure with errorCode and errorMessage.
 */
package lanmeno.com.cocomenmerchant_android.task;

import android.util.Log;

import lanmeno.com.cocomenmerchant_android.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class StringValueTask extends BaseTask {
    private final String url = AppConfig.encodeGuidUrl;
    private String       token;
    /**
     * Holds Value from a successful response; it stays null otherwise.
     */
    private String       value;

    @Override
    protected Void doInBackground(Void... params) {
        return requestValue(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    public StringValueTask(String token) {
        this.token = token;
    }

    protected Void requestValue(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("token", token);

            // No entity is set, so the POST carries only the headers.
            HttpResponse httpResponse = httpClient.execute(httpPost);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                Log.d(AppConfig.logTag, json);
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("Valid") == true) {
                    boolean valid = jsonObject.getBoolean("Valid");
                    if (valid == true) {
                        // The cast requires Value to be a JSON string; a number, an object or a
                        // JSON null makes it throw, and the catch reports that as a failure with
                        // an empty message.
                        value = (String) jsonObject.get("Value");
                        succeeded = true;
                    } else {
                        errorMessage = jsonObject.getString("ResultMessage");
                    }
                } else {
                    errorMessage = "";
                }
            } else {
                errorMessage = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = "";
        }

        return null;
    }

    /**
     * Without a listener, the value is discarded.
     */
    protected void deliverResult(Void result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (succeeded) {
            listener.onSuccess(value);
        } else {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
