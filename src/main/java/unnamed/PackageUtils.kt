package unnamed

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {

    /** The version name of an installed package, "" when it is not installed. */
    fun getAppVersion(context: Context, packageName: String): String = try {
        context.packageManager.getPackageInfo(packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
