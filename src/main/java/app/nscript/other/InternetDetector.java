/*
 * Broadcast receiver that, on each broadcast it gets, asks the ConnectivityManager for the Wi-Fi,
 * mobile and active network info.
 */
package app.nscript.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetDetector extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo activeNet = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the check guards the
        // call.
        if(activeNet != null) {
            activeNet.isConnectedOrConnecting();
        }
    }
}
