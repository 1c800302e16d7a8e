package app.nscript.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal progress box with an optional message. show() and dismiss() do nothing when the
 * context is not a running activity.
 */
public class LoadingDialog {

    public ProgressDialog dialog;
    Context context;

    public LoadingDialog(Context context) {
        this(context, "Loading...");
    }

    public LoadingDialog(Context context, String message) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    public void show() {
        if (context instanceof Activity && !((Activity) context).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
