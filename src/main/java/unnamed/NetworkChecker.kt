package unnamed

import android.content.Context
import com.school.optimize.utils.Utils

class NetworkChecker(private val context: Context) {

    val isOnline: Boolean
        get() = Utils.isNetworkAvailable(context)
}
