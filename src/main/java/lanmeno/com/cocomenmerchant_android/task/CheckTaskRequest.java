/*
 * Posts a check value for one deposit record's task id and reports whether the server accepted it.
 * requestCheck runs on a worker thread and sets succeeded only when the response is valid and its
 * Value.Success equals 1. deliverResult then calls onSuccess with no arguments, or onFailure with
 * the stored code and message.
 */
package lanmeno.com.cocomenmerchant_android.task;

import android.util.Log;

import lanmeno.com.cocomenmerchant_android.AppConfig;
import lanmeno.com.cocomenmerchant_android.model.DepositRecord;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This class is used to submit a deposit task check to the server. Extends from AsyncTask class.
 */
public class CheckTaskRequest extends BaseTask {
    private final String url = AppConfig.depositCheckUrl;
    private DepositRecord        task;
    private String               token;
    /**
     * Sent unchanged as the numeric Check field of the request body.
     */
    private int                  check;

    @Override
    protected Void doInBackground(Void... params) {
        return requestCheck(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    /**
     * @param token is the token sent in the request header.
     * @param check is the check value sent with the task id
     * @param  task is the record whose task id is checked
     */
    public CheckTaskRequest(String token, int check, DepositRecord task) {
        this.token = token;
        this.check = check;
        this.task = task;
    }

    protected Void requestCheck(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost     = new HttpPost(url);

        try {
            httpPost.setHeader("Content-type", "application/json");
            httpPost.setHeader("token", token);

            // The body is built by plain concatenation; for example, task id abc and check 2 give
            // {"TaskId":"abc", "Check":2}.
            String jsonString = "{\"TaskId\":\"" + task.taskId + "\", \"Check\":" + check + "}";
            // No charset is passed here, unlike LoginTask, so the entity uses StringEntity's
            // default encoding.
            StringEntity stringEntity = new StringEntity(jsonString);
            httpPost.setEntity(stringEntity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                Log.d(AppConfig.logTag, json);
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("Valid") == true) {
                    boolean valid = jsonObject.getBoolean("Valid");
                    if (valid == true){
                        JSONObject jObject = jsonObject.getJSONObject("Value");
                        int success = jObject.getInt("Success");
                        // Any Success value other than 1, including 0, is a failure with an empty
                        // message; a missing Success key throws and lands in the catch.
                        if (success == 1) {
                            succeeded = true;
                        }
                        else {
                            errorMessage = "";
                        }
                    }
                    else {
                        errorMessage = jsonObject.getString("ResultMessage");
                    }
                }
                else {
                    errorMessage = "";
                }
            }
            else {
                errorMessage = "";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Exceptions end here with an empty message, including the NullPointerException raised
            // when task is null.
            errorMessage = "";
        }

        return null;
    }

    /**
     * Called from onPostExecute on the UI thread; returns silently when no listener was set.
     */
    protected void deliverResult(Void result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (succeeded) {
            listener.onSuccess();
        } else {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
