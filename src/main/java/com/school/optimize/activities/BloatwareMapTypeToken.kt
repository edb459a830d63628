/*
 * Gives Gson the full generic type for a map from String keys to BloatwareDetails.
 */
package com.school.optimize.activities

import com.google.gson.reflect.TypeToken
import com.school.optimize.models.BloatwareDetails
import java.util.HashMap

class BloatwareMapTypeToken: TypeToken<HashMap<String, BloatwareDetails>>() {
}
