/*
 * Hosts the Compose UI and lets hiltViewModel() reach VelratorApplication's single component, so
 * every screen draws on the same singletons.
 */
package com.velrator.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.velrator.app.ui.VelratorApp
import dagger.hilt.internal.GeneratedComponentManager

/** The launcher activity; hiltViewModel() reaches the app's component through it. */
class MainActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    /**
     * Application.onCreate has already run by now, so the lateinit component is set.
     */
    override fun generatedComponent(): Any = (application as VelratorApplication).component

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { VelratorApp() }
    }
}
