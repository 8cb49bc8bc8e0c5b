/*
 * Outcome contract for every task; the onSuccess arguments differ per task and are read by
 * position.
 */
package lanmeno.com.cocomenmerchant_android.task;

public interface TaskCallback {
    void onSuccess(Object... args);
    void onFailure(int errorCode, String message);
}
