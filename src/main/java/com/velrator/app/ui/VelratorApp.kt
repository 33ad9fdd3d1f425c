/*
 * Picks the root screen from the library view model's session state, inside the app theme. While
 * unauthenticated it shows the login screen, wired to the auth view model's login and error.
 * Otherwise it shows the app shell. Both states are collected, so a change in either recomposes
 * this choice.
 */
package com.velrator.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.velrator.app.domain.model.SessionState
import com.velrator.app.ui.auth.AuthScreen
import com.velrator.app.ui.auth.AuthViewModel
import com.velrator.app.ui.library.LibraryViewModel
import com.velrator.app.ui.shell.AppShell
import com.velrator.app.ui.theme.VelratorTheme

@Composable
fun VelratorApp(
    authViewModel: AuthViewModel = hiltViewModel(),
    libraryViewModel: LibraryViewModel = hiltViewModel(),
) {
    val state by libraryViewModel.uiState.collectAsState()
    val authState by authViewModel.uiState.collectAsState()
    VelratorTheme {
        // Only UNAUTHENTICATED shows login; any other session state opens the shell.
        if (state.sessionState == SessionState.UNAUTHENTICATED) {
            AuthScreen(PaddingValues(0.dp), authViewModel::login, authState.error)
        } else {
            AppShell(libraryViewModel)
        }
    }
}
