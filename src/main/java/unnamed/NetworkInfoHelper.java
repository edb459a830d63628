/*
 * Reads network facts from the platform: the kind of the active connection through
 * ConnectivityManager, and an interface's hardware address or the first usable IP address by
 * walking NetworkInterface. The static methods share no state and need no order of calls; the two
 * interface walks catch any exception and fall back to "-".
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts for the device info screen. Each method gives "-" when there is nothing to show.
 */
public final class NetworkInfoHelper {

    /** The active connection: "WiFi", "Mobile", "Ethernet" or its type name; "-" when offline. */
    public static String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as offline.
        if (info == null || !info.isConnected()) {
            return "-";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "Ethernet";
            default:
                // Any other type shows the platform's own name for it.
                return info.getTypeName();
        }
    }

    /** The hardware address of the named interface, such as "02:00:00:AB:CD:EF". */
    public static String getMacAddress(String interfaceName) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The name match ignores case, so "WLAN0" finds wlan0; only the first match is
                // read, and when none matches the loop ends with "-".
                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null || mac.length == 0) return "-";
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) sb.append(':');
                    // A negative byte prints as its unsigned form, so 0xAB gives "AB", and 0x0A
                    // keeps its zero as "0A".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }

    /** The first non-loopback IPv4 (useIPv4) or IPv6 address of any interface, without its zone. */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) continue;
                    String host = addr.getHostAddress();
                    boolean isIPv4 = host.indexOf(':') < 0;
                    if (useIPv4 && isIPv4) return host;
                    if (!useIPv4 && !isIPv4) {
                        int zone = host.indexOf('%');
                        // The zone suffix is cut before upper-casing, so "fe80::a1b2%wlan0"
                        // becomes "FE80::A1B2".
                        return (zone < 0 ? host : host.substring(0, zone)).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-";
    }
}
