/*
 * Creates the VelratorComponent once per process in onCreate, before any activity or service asks
 * for it.
 */
package com.velrator.app

import android.app.Application

/** The app's start: it owns the one component that holds the singletons. */
class VelratorApplication : Application() {
    lateinit var component: VelratorComponent
        private set

    override fun onCreate() {
        super.onCreate()
        component = VelratorComponent(this)
    }
}
