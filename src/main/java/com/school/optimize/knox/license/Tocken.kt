/*
 * Holds the "token" string Gson reads from JSON; other code can only read it.
 */
package com.school.optimize.knox.license

import com.google.gson.annotations.SerializedName

class Tocken {
    @SerializedName("token")
    var token: String? = null
        private set
}
