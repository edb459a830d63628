/*
 * Keeps one shared token string and counts the references taken and released.
 */
package com.school.optimize.knox.license

object TokenManager {
    private var instance: TokenManager? = null
    var token: String = ""
        @Synchronized set
    private var mCount = 0

    @Synchronized
    fun getInstance(): TokenManager? {
        if (instance == null) instance =
            this
        // Each getInstance call adds one reference, and each releaseTokenRef call removes one.
        mCount++
        return instance
    }

    @Synchronized
    fun releaseTokenRef() {
        mCount--
    }
}
