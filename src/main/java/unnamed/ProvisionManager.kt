package unnamed

import com.school.optimize.PDCApp
import com.school.optimize.utils.SessionManager

/**
 * Holds the device's provision id for the Knox services, ref-counted like TokenManager: each
 * getInstance() is matched by one release().
 */
class ProvisionManager private constructor() {

    /** The token the Knox authentication returned (LoginService keeps it under api_token). */
    fun getProvisionId(): String? = SessionManager.getInstance(PDCApp.getAppContext()!!).getString("api_token")

    fun release() {
        synchronized(Companion) {
            if (--count <= 0) instance = null
        }
    }

    companion object {
        private var instance: ProvisionManager? = null
        private var count = 0

        @Synchronized
        fun getInstance(): ProvisionManager {
            count++
            return instance ?: ProvisionManager().also { instance = it }
        }
    }
}
