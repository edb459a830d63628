package unnamed

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

/**
 * Device facts sent with the device details (APIManager.updateDataOnServer).
 */
object DeviceDetails {

    val osName: String
        get() = "Android " + Build.VERSION.RELEASE

    val deviceName: String
        get() = Build.MODEL

    /** Battery charge in percent, -1 when unknown. */
    fun getBatteryLevel(context: Context): Int {
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1
        val level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        return if (level < 0 || scale <= 0) -1 else level * 100 / scale
    }

    /** The Wi-Fi interface's hardware address as aa:bb:.., "" when the system hides it. */
    fun getDeviceMacAddress(): String {
        val wlan = Collections.list(NetworkInterface.getNetworkInterfaces() ?: return "").firstOrNull { it.name.equals("wlan0", true) }
        return wlan?.hardwareAddress?.joinToString(":") { String.format("%02x", it) } ?: ""
    }

    /** The Wi-Fi IPv4 address, else the first non-loopback IPv4 address, else "". */
    @Suppress("DEPRECATION")
    fun getDeviceIpAddress(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip != 0) return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
        val addresses = Collections.list(NetworkInterface.getNetworkInterfaces() ?: return "").flatMap { Collections.list(it.inetAddresses) }
        return addresses.firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
    }
}
