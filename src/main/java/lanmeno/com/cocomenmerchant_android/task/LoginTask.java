/*
 * Logs in with an account and password and hands the server's returned string to the listener on
 * success. requestLogin posts the credentials as JSON on a worker thread, stores Value in result
 * and sets succeeded. deliverResult, run from onPostExecute, passes result to onSuccess, or
 * errorCode and errorMessage to onFailure.
 */
package lanmeno.com.cocomenmerchant_android.task;

import lanmeno.com.cocomenmerchant_android.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * This class is used to login Merchant Server. Extends from AsyncTask class.
 */
public class LoginTask extends BaseTask {
    private final String url = AppConfig.accountUrl;
    /**
     * Holds the Value string from a valid login response; it stays null until a login succeeds.
     */
    private String       result;
    private String       account;
    private String       password;

    @Override
    protected Void doInBackground(Void... params) {
        return requestLogin(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    /**
     * @param  account is the login account
     *         password is the login password
     */
    public LoginTask(String account, String password) {
        this.account  = account;
        this.password = password;
    }

    protected Void requestLogin(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            httpPost.setHeader("Content-type", "application/json");

            // JSONObject.quote escapes quotes, backslashes and control characters and wraps the
            // value in quotes, so the body stays valid JSON whatever the credentials contain.
            String jsonString = "{\"Account\":" + JSONObject.quote(account) + ", \"Password\":" + JSONObject.quote(password) + "}";
            // UTF-8 keeps non-ASCII credentials intact in the request body.
            StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
            httpPost.setEntity(stringEntity);

            HttpResponse httpResponse = httpClient.execute(httpPost);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("Valid") == true) {
                    boolean valid = jsonObject.getBoolean("Valid");
                    if (valid == true){
                        // The cast assumes Value is a JSON string; any other type throws
                        // ClassCastException, which the catch turns into a failure.
                        this.result = (String)jsonObject.get("Value");
                        succeeded = true;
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
            // Network, JSON and cast errors all end here with an empty message.
            errorMessage = "";
        }

        return null;
    }

    protected void deliverResult(Void result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (succeeded) {
            listener.onSuccess(this.result);
        } else {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
