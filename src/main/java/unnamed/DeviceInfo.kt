package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Base64
import com.school.optimize.PDCApp
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.UsefulUtils
import com.school.optimize.utils.Utils

/**
 * The device's identity as the server knows it.
 */
object DeviceInfo {

    private val context: Context
        get() = PDCApp.getAppContext()!!

    /**
     * The serial kept in the session ("device_serial_number"), else the one saved in
     * PDC/serial_number.txt (it survives a reinstall), else the hardware serial when the app may
     * read it (device or profile owner), else one made from the Android id. A made one holds a "_",
     * which is how sign-in knows it may be dropped after an "invalid serial number" answer.
     */
    val serialNumber: String
        @SuppressLint("HardwareIds", "MissingPermission")
        get() {
            val session = SessionManager.getInstance(context)
            if (session.getString("device_serial_number").isEmpty() && UsefulUtils.readFromFile(context).isEmpty()) {
                val serial = try { Build.getSerial() } catch (e: SecurityException) { Build.UNKNOWN }
                session.setString("device_serial_number", if (serial != Build.UNKNOWN) serial else deviceId() + "_" + System.currentTimeMillis())
                UsefulUtils.writeToFile(context, session.getString("device_serial_number"))
            }
            return session.getString("device_serial_number")
        }

    @SuppressLint("HardwareIds")
    fun deviceId(): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getDeviceId(): String = deviceId()

    fun getDeviceName(): String = Utils.getDeviceModelName()

    /** The IMEI where the app may read it, else the serial number. */
    @SuppressLint("HardwareIds", "MissingPermission")
    @Suppress("DEPRECATION")
    fun getIMEI(): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).deviceId ?: serialNumber
    } catch (e: SecurityException) {
        serialNumber
    }

    /** Base64 for a URL path segment (the basic password of the Knox licence paths). */
    fun encode(value: String): String = Base64.encodeToString(value.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
}
