/*
 * Reports whether the device is on a connected Wi-Fi network and reads the current Wi-Fi SSID.
 * isWifiConnected keeps a ConnectivityManager in static fields, together with the application
 * context it came from, and fetches a new one whenever a call arrives with a different application
 * context. getWifiSsid keeps nothing and queries the WifiManager on each call.
 */
package alrelio.siol.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

  private static ConnectivityManager connectivityManager;
  private static Context appContext;

  public static boolean isWifiConnected(Context context) {
    // The first call must pass a non-null context, or getSystemService throws
    // NullPointerException.
    // A new application (a new process; each Robolectric test is one) has its own service.
    if (appContext != context.getApplicationContext()) {
      appContext = context.getApplicationContext();
      connectivityManager = null;
    }
    if (connectivityManager == null) {
      connectivityManager =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    // No active network gives null and so false. A Wi-Fi network that is still connecting also
    // gives false, because isConnected must hold too.
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null
        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
        && networkInfo.isConnected();
  }

  /**
   * Returns an empty string for a null context, a missing WifiManager, or any supplicant state
   * other than COMPLETED. Otherwise it returns the SSID as WifiInfo reports it, which Android
   * commonly wraps in double quotes.
   */
  public static String getWifiSsid(Context context) {

    String ssid = "";
    if (context != null) {
      final WifiManager wifiManager =
          (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      if (wifiManager == null) {
        return ssid;
      }
      final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
        ssid = wifiInfo.getSSID();
      }
    }

    return ssid;
  }
}
