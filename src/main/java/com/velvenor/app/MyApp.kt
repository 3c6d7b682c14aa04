/*
 * Hilt application that stores its own instance in a static field during onCreate, so code
 * anywhere can reach it.
 */
package com.velvenor.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MyApp : Hilt_MyApp() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        /**
         * Null until onCreate runs, so both accessors throw if read before then.
         */
        private var app: MyApp? = null

        @get:JvmName("instance")
        val instance: MyApp
            get() = app!!

        @JvmStatic
        fun getInstance(): MyApp = app!!
    }
}
