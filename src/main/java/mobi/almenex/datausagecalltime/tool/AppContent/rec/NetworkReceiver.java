/*
 * Handles a broadcast by storing the kind of the active network in ConfigProperties, choosing the
 * DataService polling interval from whether that network is connected, and then starting
 * DataService.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.rec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.almenex.datausagecalltime.tool.AppContent.db.ConfigProperties;
import mobi.almenex.datausagecalltime.tool.AppContent.traffic.DataService;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConfigProperties.init(context);

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

        // Wi-Fi and WiMAX store 1, Bluetooth and Ethernet store -1, and any other type stores 0;
        // with no active network the stored value is left as it was.
        if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_WIMAX)) {
            ConfigProperties.setLastNetworkConnection(1);
        } else if (netInfo != null && (netInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET)) {
            ConfigProperties.setLastNetworkConnection(-1);
        } else if (netInfo != null) {
            ConfigProperties.setLastNetworkConnection(0);
        }

        // Poll every 5 minutes while connected, much less often otherwise
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            ConfigProperties
                    .setServiceUpdateInterval(300000L);
        } else {
            // 12000000 ms is 200 minutes; this branch also covers a null network.
            ConfigProperties
                    .setServiceUpdateInterval(12000000L);
        }
        // Started on every broadcast, whatever the network state.
        context.startService(new Intent(context, DataService.class));
    }
}
