/*
 * Fetches the merchant's prize exchange records with an authenticated GET, turns each array
 * element into a DepositRecord and passes them to the listener in five lists. requestPrizes runs
 * on a worker thread, adds every parsed record to allRecords, sorts it into one of the status
 * lists, and sets succeeded only after the whole array is read. deliverResult then calls onSuccess
 * with allRecords, unassignedRecords, pendingRecords, emptyStatusRecords and completedRecords in
 * that order, or calls onFailure with the stored error.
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

public class PrizeListTask extends BaseTask {
    private final String url      = AppConfig.virtualExchangeRecordListUrl;
    private String token;
    private String timeZone;
    /**
     * Holds every parsed record in response order; the other lists hold these same DepositRecord
     * objects, not copies.
     */
    List<DepositRecord>  allRecords = new ArrayList<DepositRecord>();
    List<DepositRecord>  unassignedRecords = new ArrayList<DepositRecord>();
    List<DepositRecord>  pendingRecords = new ArrayList<DepositRecord>();
    List<DepositRecord>  emptyStatusRecords = new ArrayList<DepositRecord>();
    List<DepositRecord>  completedRecords = new ArrayList<DepositRecord>();

    @Override
    protected Void doInBackground(Void... params) {
        return requestPrizes(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

    public PrizeListTask(String token, String timeZone) {
        this.token = token;
        this.timeZone = timeZone;
    }

    protected Void requestPrizes(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet    httpGet    = new HttpGet(url);

        try {
            httpGet.setHeader("Content-type", "application/json");
            httpGet.setHeader("token", token);
            httpGet.setHeader("ClientTimeZoneInfo", timeZone);

            HttpResponse httpResponse = httpClient.execute(httpGet);

            int status = httpResponse.getStatusLine().getStatusCode();
            if (status == 200){
                String json = EntityUtils.toString(httpResponse.getEntity());
                Log.d("dana",json);
                JSONObject record = new JSONObject(json);
                if (record.has("Valid") == true) {
                    boolean mValid = record.getBoolean("Valid");
                    if (mValid == true) {
                        // Unlike in AccountInfoTask, Value here is directly an array of prize
                        // objects.
                        JSONArray valArray = record.getJSONArray("Value");
                        for (int i =0; i < valArray.length(); i++){
                            DepositRecord prize = new DepositRecord();
                            JSONObject jsonObject = valArray.getJSONObject(i);
                            prize.account = jsonObject.getString("MemberAccount");
                            // The prize name and the prize type name reuse DepositRecord's
                            // updateText and depositLabel fields.
                            prize.updateText = jsonObject.getString("PrizeName");
                            prize.statusText = jsonObject.getString("Status");
                            // ThumbUrl must be an array, which may be empty; each URL string is
                            // appended to the record's thumbUrls list in order.
                            JSONArray picAry =jsonObject.getJSONArray("ThumbUrl");
                            for (int pic = 0; pic < picAry.length(); pic++){
                                prize.thumbUrls.add(picAry.getString(pic));
                            }
                            prize.date = parseDate(jsonObject.getString("CreateDateTime"));
                            prize.updateTime = parseDate(jsonObject.getString("UpdateDateTime"));
                            // A date that cannot be parsed becomes null, but a missing date key
                            // throws and fails the whole request.
                            prize.dueDate = parseDate(jsonObject.getString("DueDateTime"));
                            prize.depositLabel = jsonObject.getString("PrizeTypeName");
                            prize.awardRecordGuid = jsonObject.getString("AwardRecordGuid");
                            // A missing or non-numeric AttributeId throws JSONException and fails
                            // the request, so the records already collected are not delivered.
                            prize.attributeId = jsonObject.getInt("AttributeId");

                            allRecords.add(prize);
                            // Sort each record into a list by its status and member account
                            if (!prize.statusText.equals("") && prize.statusText != "" ){
                                if (!prize.statusText.equals("") && prize.statusText != ""){
                                    completedRecords.add(prize);
                                }  else if (!prize.account.equals("******0000") && prize.account != "******0000") {
                                    pendingRecords.add(prize);
                                }  else{
                                    unassignedRecords.add(prize);
                                }
                            } else {
                                // A record whose status is the empty string lands only here, apart
                                // from allRecords.
                                emptyStatusRecords.add(prize);
                            }
                        }
                        succeeded = true;
                    } else {
                        errorMessage = record.getString("ResultMessage");
                    }
                } else {
                    errorMessage = "";
                }
            } else {
                errorMessage = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Partly filled lists stay in the fields but are not delivered, since succeeded is
            // still false.
            errorMessage = "";
        }

        return null;
    }

    /**
     * Uses the same 14-digit year-to-second format as AccountInfoTask, parsed in the device's
     * default time zone; it logs a ParseException and returns null.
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
     * Runs on the UI thread via onPostExecute; without a listener, the result is dropped.
     */
    protected void deliverResult(Void result) {
        super.onPostExecute(result);

        if (listener == null) {
            return;
        }

        if (succeeded) {
            listener.onSuccess(allRecords, unassignedRecords, pendingRecords, emptyStatusRecords, completedRecords);
        } else {
            listener.onFailure(errorCode, errorMessage);
        }
    }
}
