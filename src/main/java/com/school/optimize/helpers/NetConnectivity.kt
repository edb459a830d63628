package com.school.optimize.helpers

import android.content.Context
import com.school.optimize.utils.Utils

object NetConnectivity {

    fun isOnline(context: Context): Boolean = Utils.isNetworkAvailable(context)
}
