/*
 * Gson type token for ArrayList<JsonObject>, used to read the offline report list.
 */
package com.school.optimize.activities;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class PendingNotificationsToken extends TypeToken<ArrayList<JsonObject>> {
}
