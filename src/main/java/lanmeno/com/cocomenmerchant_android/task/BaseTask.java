/*
 * Shared base holding the listener and the outcome state that each subclass sets in doInBackground
 * and reads when delivering.
 */
package lanmeno.com.cocomenmerchant_android.task;

import android.os.AsyncTask;

public abstract class BaseTask extends AsyncTask<Void, Void, Void> {
    protected TaskCallback listener;

    protected int errorCode = 0;
    protected String errorMessage;
    protected boolean succeeded = false;

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }
}
