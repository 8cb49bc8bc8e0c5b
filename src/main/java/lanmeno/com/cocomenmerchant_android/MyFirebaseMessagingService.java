/*
 * Receives push messages and handles data messages whose Type is Deposit: it reads the deposit
 * fields and re-sends them as a broadcast limited to this app's package. It logs the notification
 * title and body when a notification part is present.
 */
package lanmeno.com.cocomenmerchant_android;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(AppConfig.logTag, "Firebase message from : " + remoteMessage.getFrom() + "----------------------------");

        // A message with no data payload returns here, so its notification part is not logged
        // either.
        if (remoteMessage.getData().size() == 0) {
            return;
        }

        // Other Type values and a missing Type are ignored, and handling falls through to the
        // notification logging.
        String requestType = remoteMessage.getData().get("Type");

        if(requestType != null) {
            if(requestType.equals("Deposit")) {
                // Income and Deposit are parsed as ints; a missing or non-numeric value makes
                // parseInt throw a NumberFormatException, and no broadcast is sent.
                int income = Integer.parseInt(remoteMessage.getData().get("Income"));
                String taskId = remoteMessage.getData().get("Taskid");
                String updateTime = remoteMessage.getData().get("UpdateTime");
                int deposit = Integer.parseInt(remoteMessage.getData().get("Deposit"));
                String account = remoteMessage.getData().get("Account");

                Log.d(AppConfig.logTag, "income = " + income);
                Log.d(AppConfig.logTag, "updateTime = " + updateTime);
                Log.d(AppConfig.logTag, "account = " + account);

                sendDepositBroadcast(income, taskId, updateTime, deposit, account);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(AppConfig.logTag, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(AppConfig.logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody() );
        }
    }

    private void sendDepositBroadcast(int income, String taskId, String updateTime, int deposit, String account) {
        // setPackage keeps the broadcast inside this app; receivers must listen for this exact
        // action and read the extras by these key names, with income and deposit as ints.
        Intent intent = new Intent("com.lanmeno.cocomen.DEPOSIT_REQUEST");
        intent.setPackage(getPackageName());
        intent.putExtra("income", income);
        intent.putExtra("taskId", taskId);
        intent.putExtra("updateTime", updateTime);
        intent.putExtra("deposit", deposit);
        intent.putExtra("account", account);
        sendBroadcast(intent);
    }
}
