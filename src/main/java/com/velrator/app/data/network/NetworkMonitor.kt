/*
 * Reports connectivity as a StateFlow, seeded from the current active network at construction and
 * then updated by the system's default-network callback.
 */
package com.velrator.app.data.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import javax.inject.Inject

/**
 * Online while the system has a default network.
 */
class NetworkMonitor @Inject constructor(@ApplicationContext context: Context) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Online at the start when an active network exists and its capabilities can be read; internet
     * validation is not checked.
     */
    private val _isOnline = MutableStateFlow(
        connectivityManager.activeNetwork?.let { connectivityManager.getNetworkCapabilities(it) } != null,
    )
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    init {
        connectivityManager.registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    _isOnline.value = true
                }

                // Fires when the default network goes; if another network takes over, onAvailable
                // sets the value back to true.
                override fun onLost(network: Network) {
                    _isOnline.value = false
                }
            },
        )
    }
}
