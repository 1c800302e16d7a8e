package app.nscript.operation;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device has a connected network. With notify set, isConnected also shows a
 * short notice when there is none.
 */
public class NetworkChecker {

    Context context;
    boolean notify;

    public NetworkChecker(Context context, boolean notify) {
        this.context = context;
        this.notify = notify;
    }

    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!connected && notify) {
            Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
