package app.nscript.operation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * A message box that shows itself when constructed. kind 0 is a notice, any other value an
 * error or warning. Nothing is shown when the context is not a running activity.
 */
public class MessageDialog {

    public AlertDialog dialog;

    public MessageDialog(Context context, String message, int kind) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new AlertDialog.Builder(context)
                .setIcon(kind == 0 ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
    }
}
