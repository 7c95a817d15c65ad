/*
 * Snapshot of device connectivity built by generateFromContext, which gathers NetworkInfo for
 * every network the ConnectivityManager reports and folds the connected ones into a bitmask. Wi-Fi
 * and Ethernet set CONNECTION_WIFI_LAN and any other connected type sets CONNECTION_MOBILE, so
 * both bits can be set together, giving 3. The query methods only test that stored mask, so an
 * instance does not follow later connectivity changes.
 */
package alrelio.siol.bus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkConnectionStatus {

    public static final int CONNECTION_DISCONNECTED = 0;
    public static final int CONNECTION_MOBILE = 1;
    public static final int CONNECTION_WIFI_LAN = 2;

    /**
     * Bitwise OR of CONNECTION_MOBILE and CONNECTION_WIFI_LAN; 0 means no connected network was
     * found.
     */
    private final int connectionType;

    protected NetworkConnectionStatus(int connectionType) {
        this.connectionType = connectionType;
    }

    public static NetworkConnectionStatus generateFromContext(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Collect the info of all known networks
        List<NetworkInfo> networkInfoList = new ArrayList<>(10);

        // API 21 and later enumerate Network handles; older releases fall back to
        // getAllNetworkInfo.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            Network[] networks = connectivityManager.getAllNetworks();
            if(networks != null && networks.length > 0)
            {
                for(Network network : networks)
                {
                    if(network != null) {
                        try {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                            if(networkInfo != null) {
                                networkInfoList.add(networkInfo);
                            }
                        } catch(NullPointerException exc) {
                            // A failure for one network is logged and skipped, so the remaining
                            // networks are still examined.
                            exc.printStackTrace();
                        }
                    }
                }
            }
        } else {
            NetworkInfo[] networks = connectivityManager.getAllNetworkInfo();
            if(networks != null && networks.length > 0)
            {
                networkInfoList.addAll(Arrays.asList(networks));
            }
        }

        int connectionType = CONNECTION_DISCONNECTED;

        for(NetworkInfo network : networkInfoList) {
            if(network != null && network.isConnected()) {
                if(network.getType() == ConnectivityManager.TYPE_WIFI || network.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    // OR rather than assignment, so a mobile link seen earlier keeps its bit:
                    // mobile then Wi-Fi gives 1 | 2 = 3.
                    connectionType |= CONNECTION_WIFI_LAN;
                } else {
                    connectionType |= CONNECTION_MOBILE;
                }
            }
        }

        return new NetworkConnectionStatus(connectionType);
    }

    public int getConnectionType() {
        return this.connectionType;
    }

    public boolean isNetworkConnected() {
        return this.connectionType != NetworkConnectionStatus.CONNECTION_DISCONNECTED;
    }

    public boolean isMobileConnected() {
        // Masks out the mobile bit, so this stays true when Wi-Fi is also connected.
        return (this.connectionType & NetworkConnectionStatus.CONNECTION_MOBILE) == NetworkConnectionStatus.CONNECTION_MOBILE;
    }

    public boolean isWiFiConnected() {
        return (this.connectionType & NetworkConnectionStatus.CONNECTION_WIFI_LAN) == NetworkConnectionStatus.CONNECTION_WIFI_LAN;
    }
}
