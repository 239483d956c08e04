/*
 * Application class that exposes itself through a static instance and, on each process start,
 * enqueues one NetworkChangeWorker run gated on a connected network. The worker waits until
 * connectivity exists, and because enqueue is not unique work, every process start adds a separate
 * request.
 */
package com.example.winca

import android.app.Application
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.example.winca.data.receiver.NetworkChangeWorker
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class App : Hilt_App(), Configuration.Provider {

    // Lets WorkManager start on demand where no start-up provider ran before onCreate (Robolectric).
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Assigned first in onCreate so that code reading App.instance later in this process finds
        // it set; a read before this point throws.
        instance = this

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val workManager = WorkManager.getInstance(this)
        workManager.enqueue(
            OneTimeWorkRequest.Builder(NetworkChangeWorker::class.java).setConstraints(constraints)
                .build()
        )
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
