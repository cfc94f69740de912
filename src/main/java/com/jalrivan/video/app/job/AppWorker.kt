/*
 * Fetches the welcome picture's address from the app server and saves it under welcome_bg in the
 * search_video preferences, for the next start to read; any exception ends the job with a failure,
 * which WorkManager does not retry.
 */
package com.jalrivan.video.app.job

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import repository.AppRepository

/**
 * Stores the address of the welcome picture that the app server gives, for the next start to show.
 */
class AppWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result = try {
        val welcomeBg = AppRepository.getWelcomeBg()
        applicationContext.getSharedPreferences("search_video", Context.MODE_PRIVATE).edit()
            .putString("welcome_bg", welcomeBg)
            .apply()
        Result.success()
    } catch (e: Exception) {
        Result.failure()
    }
}
