/*
 * Classifies the active connection as none, Wi-Fi or other through ConnectivityManager, and
 * registers or unregisters receivers for connectivity change broadcasts.
 */
package ixvinex.com.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkReachability {

  public final static String CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

  public static networkStatus getCurrentNetwork(Context mContext) {
    networkStatus status = networkStatus.NETWORK_NONE;
    ConnectivityManager conMann = (ConnectivityManager) mContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo activeNetInfo = conMann.getActiveNetworkInfo();
    if (activeNetInfo != null) {
      NetworkInfo wifiNetInfo = conMann
          .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      // Any active network whose type name differs from Wi-Fi's counts as NETWORK_3G, whatever its
      // real type.
      status = networkStatus.NETWORK_3G;
      if (wifiNetInfo != null) {
        // The active network is Wi-Fi when its type name matches the Wi-Fi entry's type name; the
        // objects themselves are not compared.
        if (wifiNetInfo.getTypeName().equals(activeNetInfo.getTypeName())) {
          status = networkStatus.NETWORK_WIFI;
        }
      }
    }
    return status;
  }

  public static boolean isInternetConnect(Context context) {
    networkStatus status = getCurrentNetwork(context);
    // getCurrentNetwork returns only NONE, 3G or WIFI, so in practice only NETWORK_NONE gives
    // false.
    if (status == networkStatus.NETWORK_UNKOWN
        || status == networkStatus.NETWORK_NONE)
      return false;
    return true;
  }

  public static boolean addConnectivityChangeReciever(Context context,
      BroadcastReceiver receiver) {

    IntentFilter filter = new IntentFilter(CONNECTIVITY_CHANGE);
    // Pass the same receiver to removeConnectivityChangeReciever later; both methods always return
    // true.
    context.registerReceiver(receiver, filter);
    return true;
  }

  public static boolean removeConnectivityChangeReciever(Context context,
      BroadcastReceiver receiver) {

    // Android throws IllegalArgumentException here if the receiver is not registered.
    context.unregisterReceiver(receiver);
    return true;
  }

  public enum networkStatus {
    NETWORK_UNKOWN, NETWORK_WIFI, NETWORK_3G, NETWORK_NONE
  }
}
