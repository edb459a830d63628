package unnamed

import android.content.Context
import android.content.pm.PackageManager

/**
 * Checks that this app's own package is intact: the APK this process runs from is the one the
 * PackageManager has installed for the package, it still reads back as this package, and it
 * carries the installed package's signatures. Anything that cannot be read counts as not intact.
 */
class IntegrityChecker(private val context: Context) {
    @Suppress("DEPRECATION")
    fun isIntact(): Boolean = try {
        val pm = context.packageManager
        val installed = pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        val apk = pm.getPackageArchiveInfo(context.packageCodePath, PackageManager.GET_SIGNATURES)
        installed.applicationInfo?.sourceDir == context.packageCodePath && apk != null &&
            apk.packageName == context.packageName && apk.signatures contentEquals installed.signatures
    } catch (e: Exception) {
        false
    }
}
