/*
 * Holds the profile screens' state in a single StateFlow and changes it with copy-on-update, so
 * each action touches only its own fields. Network actions share a shape: they set a busy flag and
 * clear the old error, call a repository in viewModelScope, then clear the flag and either apply
 * the result or store the RemoteException's code. Avatar changes go through onAvatarPicked, which
 * opens the crop, and then uploadAvatar, which closes it on success. Storage figures are computed
 * from the downloads folder, and deleting everything stops playback before any file is removed.
 */
package com.velrator.app.ui.profile

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velrator.app.data.local.CatalogRepository
import com.velrator.app.data.local.LocalLibraryNotifier
import com.velrator.app.data.network.NetworkMonitor
import com.velrator.app.data.remote.AuthRepository
import com.velrator.app.data.remote.AvatarRepository
import com.velrator.app.data.remote.ProfileSyncRepository
import com.velrator.app.data.remote.ProgressSyncRepository
import com.velrator.app.data.remote.RemoteException
import com.velrator.app.data.remote.RemoteProfile
import com.velrator.app.data.remote.SessionRepository
import com.velrator.app.playback.PlaybackClient
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Length in characters; e.g. a 7-character password is rejected before any request is sent.
 */
private const val MIN_PASSWORD_LENGTH = 8

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val authRepository: AuthRepository,
    private val avatarRepository: AvatarRepository,
    progressSyncRepository: ProgressSyncRepository,
    private val profileSyncRepository: ProfileSyncRepository,
    private val catalogRepository: CatalogRepository,
    networkMonitor: NetworkMonitor,
    private val playbackClient: PlaybackClient,
    private val localLibraryNotifier: LocalLibraryNotifier,
) : ViewModel() {

    private val _uiState = MutableStateFlow(ProfileUiState())
    val uiState: StateFlow<ProfileUiState> = _uiState.asStateFlow()

    /**
     * The single buffer slot lets tryEmit succeed without suspending; with no collector the event
     * is dropped.
     */
    private val _passwordChanged = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** One event per successful password change. */
    val passwordChanged: SharedFlow<Unit> = _passwordChanged.asSharedFlow()

    /** Shows the stored session at once, then the backend's profile when it answers. */
    fun loadProfile() {
        // No stored session leaves the state unchanged until the fetch answers.
        sessionRepository.currentSession()?.let { session ->
            _uiState.update {
                it.copy(displayName = session.displayName, email = session.email, avatarUrl = session.avatarUrl)
            }
        }
        viewModelScope.launch {
            try {
                // A successful fetch replaces the session's name, email and avatar URL.
                applyProfile(profileSyncRepository.fetchProfile())
            } catch (e: RemoteException) {
                // Offline or signed out: the stored session's values stay.
            }
        }
    }

    fun saveDisplayName(displayName: String) {
        // The old error is cleared at the start, so a retry does not show a stale message while it
        // runs.
        _uiState.update { it.copy(isAccountSaving = true, accountError = null) }
        viewModelScope.launch {
            try {
                // The name shown is the one the backend returns, not necessarily the string that
                // was sent.
                applyProfile(profileSyncRepository.updateDisplayName(displayName))
                _uiState.update { it.copy(isAccountSaving = false) }
            } catch (e: RemoteException) {
                _uiState.update { it.copy(isAccountSaving = false, accountError = e.code) }
            }
        }
    }

    fun changePassword(newPassword: String, confirmPassword: String) {
        // Checked before length, so e.g. "abc" against "abd" reports a mismatch, not a short
        // password. Local codes go into the same field as backend codes.
        if (newPassword != confirmPassword) {
            _uiState.update { it.copy(accountError = "__password_mismatch__") }
            return
        }
        if (newPassword.length < MIN_PASSWORD_LENGTH) {
            _uiState.update { it.copy(accountError = "__password_too_short__") }
            return
        }
        // Only reached when both checks pass, so a rejected input never sets the saving flag.
        _uiState.update { it.copy(isPasswordSaving = true, accountError = null) }
        viewModelScope.launch {
            try {
                authRepository.changePassword(newPassword)
                // The revision grows only on success, so a failed change keeps the entered
                // passwords.
                _uiState.update { it.copy(isPasswordSaving = false, accountRevision = it.accountRevision + 1) }
                // Emitted after the state update, so the toast comes after the cleared form.
                _passwordChanged.tryEmit(Unit)
            } catch (e: RemoteException) {
                _uiState.update { it.copy(isPasswordSaving = false, accountError = e.code) }
            }
        }
    }

    /** A picked (and cached) image opens the crop screen. */
    fun onAvatarPicked(uri: Uri) {
        // A new pick clears the previous upload error, so the crop screen opens clean.
        _uiState.update { it.copy(avatarCropUri = uri, avatarUploadError = null) }
    }

    fun dismissAvatarCrop() {
        _uiState.update { it.copy(avatarCropUri = null, avatarUploadError = null) }
    }

    /** On success the crop screen closes and the new avatar URL is shown. */
    fun uploadAvatar(bytes: ByteArray) {
        _uiState.update { it.copy(avatarUploading = true, avatarUploadError = null) }
        viewModelScope.launch {
            try {
                val avatarUrl = avatarRepository.uploadAvatar(bytes)
                // Clearing avatarCropUri closes the crop screen, and the new URL shows everywhere
                // avatarUrl is read.
                _uiState.update { it.copy(avatarUploading = false, avatarCropUri = null, avatarUrl = avatarUrl) }
            } catch (e: RemoteException) {
                // The crop URI is kept, so the crop screen stays open showing the error and can
                // retry.
                _uiState.update { it.copy(avatarUploading = false, avatarUploadError = e.code) }
            }
        }
    }

    /** Bytes taken by the downloads folder, and the size of the storage holding it. */
    fun refreshStorage(context: Context) {
        viewModelScope.launch {
            // Sums file lengths only, since directories have no size of their own; a missing
            // folder yields no files and counts as 0.
            val usedBytes = withContext(Dispatchers.IO) {
                downloadsDir(context).walkBottomUp().filter { it.isFile }.sumOf { it.length() }
            }
            // The total is the size of the storage holding filesDir, not free space.
            _uiState.update { it.copy(storageUsedBytes = usedBytes, storageTotalBytes = context.filesDir.totalSpace) }
        }
    }

    fun showDeleteAllConfirm() {
        _uiState.update { it.copy(showDeleteAllConfirm = true) }
    }

    fun dismissDeleteAllConfirm() {
        _uiState.update { it.copy(showDeleteAllConfirm = false) }
    }

    /** Stops playback first, since the player may be reading one of the files. */
    fun confirmDeleteAll(context: Context) {
        // The dialog closes at once, before the deletion runs.
        _uiState.update { it.copy(showDeleteAllConfirm = false) }
        viewModelScope.launch {
            // Must finish before deleting, so no file is removed while the player has it open.
            playbackClient.stopAndRelease()
            withContext(Dispatchers.IO) {
                // Removes the folder's contents but not the folder; when it cannot be listed,
                // nothing is deleted.
                downloadsDir(context).listFiles()?.forEach { it.deleteRecursively() }
            }
            // Local download records are cleared after the files, then listeners are told and the
            // sizes are recomputed, which should bring the used figure to 0.
            catalogRepository.clearAllLocalDownloads()
            localLibraryNotifier.notifyLocalLibraryChanged()
            refreshStorage(context)
        }
    }

    /**
     * Replaces name, email and avatar together, including a null avatar URL from the backend.
     */
    private fun applyProfile(profile: RemoteProfile) {
        _uiState.update {
            it.copy(displayName = profile.displayName, email = profile.email, avatarUrl = profile.avatarUrl)
        }
    }

    // Where the download repository keeps the downloaded tracks.
    private fun downloadsDir(context: Context): File = File(context.filesDir, "downloads")
}
