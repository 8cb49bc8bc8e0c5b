/*
 * Shows a plain message dialog whose only button, having no listener, just closes it; the returned
 * dialog is already on screen.
 */
package lanmeno.com.cocomenmerchant_android.util;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {

    /**
     * Shows message in a dialog with an OK button and returns the dialog, so the caller can
     * follow its dismissal.
     */
    public static AlertDialog showMessage(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
