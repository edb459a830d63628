package com.school.optimize.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.school.optimize.helpers.APIManager

/**
 * Uploads the device's app list to the server (scheduled by DrawerActivity when the server's list
 * and the scanned list differ).
 */
class UploadDataWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        APIManager(applicationContext).checkAndUpdateAppsList()
        return Result.success()
    }
}
