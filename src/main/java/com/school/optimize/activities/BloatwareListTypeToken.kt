/*
 * Gives Gson the full generic type for a list of BloatwareDetails.
 */
package com.school.optimize.activities

import com.google.gson.reflect.TypeToken
import com.school.optimize.models.BloatwareDetails
import java.util.ArrayList

class BloatwareListTypeToken: TypeToken<ArrayList<BloatwareDetails>>() {
}
