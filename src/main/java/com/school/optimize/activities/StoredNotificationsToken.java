/*
 * Gson type token for ArrayList<JsonObject>, used when onCreate replays stored reports.
 */
package com.school.optimize.activities;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public final class StoredNotificationsToken extends TypeToken<ArrayList<JsonObject>> {
}
