package com.velrator.app.ui.auth

/**
 * A null error means there is no message. VelratorApp passes it to AuthScreen unchanged.
 */
data class AuthUiState(
    val error: String? = null,
)
