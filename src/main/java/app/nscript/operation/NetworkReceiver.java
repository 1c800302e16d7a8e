package app.nscript.operation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Registered for ConnectivityManager.CONNECTIVITY_ACTION; on each broadcast it tells its
 * listeners whether the network is now available or not.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    private final ArrayList<NetworkListener> listeners = new ArrayList<>();

    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean available = !(intent != null && intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
                && new NetworkChecker(context, false).isConnected();
        // A copy, so a listener may remove itself while being told.
        for (NetworkListener listener : new ArrayList<>(listeners)) {
            if (available) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }
}
