package com.school.optimize.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.school.optimize.helpers.APIManager

/**
 * Fetches the profile details and, with them, the app list from the server (scheduled after the
 * first database build and when a "profile updated" push message arrives while the app is open).
 */
class NotificationWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        APIManager(applicationContext).getProfileDetails(true)
        return Result.success()
    }
}
