/*
 * Validates sign-in input, calls the auth repository, and publishes only failure codes through
 * uiState. A successful sign-in is observed elsewhere through the session flow, so this state is
 * left untouched on success.
 */
package com.velrator.app.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrator.app.data.remote.AuthRepository
import com.velrator.app.data.remote.RemoteException
import com.velrator.app.data.remote.SessionRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Error code for a sign-in attempt with an empty field; AuthScreen maps codes to text. */
internal const val AUTH_EMPTY_FIELDS = "__empty_fields__"

/**
 * Signs in through [authRepository], which saves the session; the library view model follows
 * the session flow of [sessionRepository] and opens the shell.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    sessionRepository: SessionRepository,
    private val authRepository: AuthRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun login(email: String, password: String) {
        // Input that is only whitespace counts as blank and never reaches the network.
        if (email.isBlank() || password.isBlank()) {
            _uiState.value = AuthUiState(error = AUTH_EMPTY_FIELDS)
            return
        }
        // Clears any earlier error before the attempt starts, so a stale message is gone while the
        // request runs.
        _uiState.value = AuthUiState()
        viewModelScope.launch {
            try {
                // Only the email is trimmed; the password is sent exactly as entered.
                authRepository.login(email.trim(), password)
            } catch (e: RemoteException) {
                // Only a RemoteException becomes an error code; its code is passed to the screen
                // unchanged.
                _uiState.value = AuthUiState(error = e.code)
            }
        }
    }
}
