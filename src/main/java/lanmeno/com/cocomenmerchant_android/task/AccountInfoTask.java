/*
 * Fetches the merchant's account summary and deposit history with an authenticated GET, then
 * reports it to a TaskCallback. doInBackground runs requestAccount on a worker thread, which fills
 * the account fields and the deposits list and sets succeeded only after the whole response has
 * been read. onPostExecute then hands those values, or the error message, to the listener via
 * deliverResult. A non-200 status, a missing Valid key or a thrown exception leaves succeeded
 * false.
 */
package lanmeno.com.cocomenmerchant_android.task;

import android.util.Log;

import lanmeno.com.cocomenmerchant_android.AppConfig;
import lanmeno.com.cocomenmerchant_android.model.DepositRecord;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountInfoTask extends BaseTask {
    private final String url   = AppConfig.depositRecordUrl;
    private String       token;
    private String       timeZone;
    /**
     * Filled from the inner Value object and passed to onSuccess in the order account, amount,
     * category, name, deposits, so listeners must read the arguments by that position.
     */
    String        account;
    int           amount;
    String        category;
    String        name;
    /**
     * Grows during the parse loop; if an exception stops the loop partway, the partial list is
     * never delivered because succeeded stays false.
     */
    List<DepositRecord>  deposits = new ArrayList<DepositRecord>();

    @Override
    protected Void doInBackground(Void... params) {
        return requestAccount(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    public AccountInfoTask(String token, String timeZone) {
        this.token = token;
        this.timeZone = timeZone;
    }

    protected Void requestAccount(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            httpGet.setHeader("Content-type", "application/json");
            httpGet.setHeader("token", token);
            httpGet.setHeader("ClientTimeZoneInfo", timeZone);

            HttpResponse httpResponse = httpClient.execute(httpGet);
            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200) {
                String json = EntityUtils.toString(httpResponse.getEntity());
                Log.d(AppConfig.logTag, json);
                JSONObject model = new JSONObject(json);
                // Valid sits at the top level; when it is true the payload is nested two levels
                // deep as Value.Value, and when it is false ResultMessage carries the server's
                // text.
                if (model.has("Valid") == true) {
                    boolean mValid = model.getBoolean("Valid");
                    if (mValid == true) {
                        JSONObject valObject = model.getJSONObject("Value");
                        JSONObject jsonObject = valObject.getJSONObject("Value");

                        account = jsonObject.getString("Account");
                        // getInt and getString throw JSONException when a key is absent, and the
                        // catch below turns that into a failure with an empty message.
                        amount = jsonObject.getInt("Amount");
                        category = jsonObject.getString("Category");
                        name =jsonObject.getString("Name");

                        JSONArray depositRecordsArray = jsonObject.getJSONArray("DepositRecords");
                        for (int i = 0; i < depositRecordsArray.length(); i++) {
                            DepositRecord obj = new DepositRecord();
                            JSONObject jb = depositRecordsArray.getJSONObject(i);
                            // A date that fails to parse becomes null for that field instead of
                            // aborting the record.
                            obj.date = parseDate(jb.getString("CreateDateTime"));
                            obj.updateTime = parseDate(jb.getString("UpdateDateTime"));
                            obj.deposit = jb.getInt("Deposit");
                            obj.income = jb.getInt("Income");
                            obj.account = jb.getString("MemberAccount");
                            obj.statusText = jb.getString("StatusName");
                            obj.statusCode = jb.getInt("StatusId");
                            obj.taskId = jb.getString("TaskId");
                            obj.appAccount = jb.getString("AppAccount");
                            deposits.add(obj);
                        }

                        succeeded = true;
                    } else {
                        errorMessage = model.getString("ResultMessage");
                    }
                } else {
                    errorMessage = "";
                }
            }
            else {
                errorMessage = "";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Network and JSON errors both end here; errorMessage is set to an empty string so the
            // listener still gets a non-null message.
            errorMessage = "";
        }
        return null;
    }

    /**
     * Parses a 14-digit timestamp laid out as year, month, day, hour, minute, second in the
     * device's default time zone; on ParseException it logs and returns null.
     */
    private Date parseDate(String value) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(value);
        } catch (ParseException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute; with no listener set, the result is dropped.
     */
    protected void deliverResult(Void result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (succeeded) {
            listener.onSuccess(account, amount, category, name, deposits);
        } else {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
