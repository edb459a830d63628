package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.school.optimize.PDCApp
import com.school.optimize.utils.SessionManager
import com.school.optimize.utils.UsefulUtils

/**
 * The device facts SystemInfoService reports, one path segment each.
 */
object SystemUtils {

    fun getAndroidVersion(): String = Build.VERSION.RELEASE

    /** The SIM serial, "" when there is no SIM or the app may not read it. */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getIccid(): String = try {
        (PDCApp.getAppContext()!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simSerialNumber ?: ""
    } catch (e: SecurityException) {
        ""
    }

    fun getDeviceModel(): String = Build.MODEL

    fun getInternalStorage(context: Context): String = UsefulUtils.internalStorage()

    fun getExternalStorage(context: Context): String = UsefulUtils.externalStorage()

    fun getStoredValue(context: Context, key: String): String = SessionManager.getInstance(context).pref.all[key]?.toString() ?: ""
}
