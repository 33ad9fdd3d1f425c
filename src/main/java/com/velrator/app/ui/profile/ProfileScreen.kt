/*
 * Shows the profile tab as one of three pages held in saveable local state: a home page with the
 * avatar, name, email and two entries, or the account or storage settings in its place. All data
 * comes from ProfileViewModel's uiState; loading runs once on entry, and password-change events
 * are collected and shown as toasts. Back from a settings page returns home unless the avatar crop
 * is open. Bottom padding always leaves room for the tab bar and adds the mini player's space when
 * the overlay is visible.
 */
package com.velrator.app.ui.profile

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.ui.components.ChevronRightGlyph
import com.velrator.app.ui.components.LockGlyph
import com.velrator.app.ui.components.StorageGlyph
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.velratorBottomChromeScrollPadding
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource
import kotlinx.coroutines.launch

/**
 * Which page the tab shows; only one is composed at a time.
 */
private enum class ProfilePage { Home, Account, Storage }

/**
 * Shared by both settings pages so their headers line up.
 */
private val SettingsHeaderHeight = 64.dp

/**
 * The profile tab: the user's avatar, name and email, and entries that open account settings and
 * storage settings in its place; back returns to the profile.
 */
@Composable
fun ProfileScreen(
    innerPadding: PaddingValues,
    hazeState: HazeState,
    profileViewModel: ProfileViewModel,
    isAppOverlayVisible: Boolean,
) {
    val uiState by profileViewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Saved with the instance state, so a rotation keeps the open settings page.
    var page by rememberSaveable { mutableStateOf(ProfilePage.Home) }
    // Resolved during composition because the toast collector below runs in a coroutine, where
    // stringResource cannot be called.
    val passwordChangedMessage = stringResource(R.string.profile_password_changed)

    // Runs once each time the screen enters composition. The application context is passed so that
    // work in the view model does not hold the Activity.
    LaunchedEffect(Unit) {
        profileViewModel.loadProfile()
        profileViewModel.refreshStorage(context.applicationContext)
    }
    LaunchedEffect(Unit) {
        // Collects for as long as the screen is composed; the flow has no replay, so a change that
        // finishes while the screen is not composed shows no toast.
        profileViewModel.passwordChanged.collect {
            Toast.makeText(context, passwordChangedMessage, Toast.LENGTH_SHORT).show()
        }
    }
    // While the crop screen is open, its own back handler (in the shell) goes first.
    BackHandler(enabled = page != ProfilePage.Home && uiState.avatarCropUri == null) {
        // Every settings page goes back to home, never to another settings page.
        page = ProfilePage.Home
    }

    // The profile is a tab, so the tab bar is always below it; the mini player only when shown.
    val padding = PaddingValues(
        top = innerPadding.calculateTopPadding(),
        bottom = velratorBottomChromeScrollPadding(tabBar = true, chrome = isAppOverlayVisible),
    )

    // The page fully replaces the content, so leaving a page drops its composition and any local
    // field state in it.
    when (page) {
        // Saving and password changes go straight to the view model. The error shown is a code
        // from uiState, and a bumped accountRevision follows a successful password change.
        ProfilePage.Account -> AccountSettingsScreen(
            padding = padding,
            hazeState = hazeState,
            fixedHeaderHeight = SettingsHeaderHeight,
            displayName = uiState.displayName,
            email = uiState.email,
            accountAvatarUrl = uiState.avatarUrl,
            isAccountSaving = uiState.isAccountSaving,
            isAvatarUploading = uiState.avatarUploading,
            isPasswordSaving = uiState.isPasswordSaving,
            avatarUploadError = uiState.avatarUploadError,
            accountError = uiState.accountError,
            accountRevision = uiState.accountRevision,
            onBack = { page = ProfilePage.Home },
            onSaveProfile = profileViewModel::saveDisplayName,
            onChangePassword = profileViewModel::changePassword,
            onAvatarPicked = { uri ->
                scope.launch { handlePickedAvatar(profileViewModel::onAvatarPicked, uri, context) }
            },
        )
        // Sizes come from the last refreshStorage run, and the delete dialog's visibility lives in
        // the view model.
        ProfilePage.Storage -> StorageSettingsScreen(
            padding = padding,
            hazeState = hazeState,
            headerHeight = SettingsHeaderHeight,
            usedBytes = uiState.storageUsedBytes,
            totalBytes = uiState.storageTotalBytes,
            showDeleteAllConfirm = uiState.showDeleteAllConfirm,
            onBack = { page = ProfilePage.Home },
            onDeleteAllClick = profileViewModel::showDeleteAllConfirm,
            onDismissDeleteAllConfirm = profileViewModel::dismissDeleteAllConfirm,
            onConfirmDeleteAll = { profileViewModel.confirmDeleteAll(context.applicationContext) },
        )
        // Marked as a haze source so blurred chrome drawn over it can sample it. Scrolling comes
        // before padding, so the padding scrolls with the content.
        ProfilePage.Home -> Column(
            modifier = Modifier
                .fillMaxSize()
                .hazeSource(hazeState)
                .verticalScroll(rememberScrollState())
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                SocialAvatarPreview(name = uiState.displayName, imageUrl = uiState.avatarUrl, size = 64.dp)
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        text = uiState.displayName,
                        color = velratorInk,
                        fontFamily = VelratorSans,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleLarge,
                    )
                    Text(
                        text = uiState.email,
                        color = velratorMuted,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            SettingsInfoSection(stringResource(R.string.profile_settings_section)) {
                ProfileEntryRow(
                    label = stringResource(R.string.settings_account_section_title),
                    icon = { LockGlyph() },
                    onClick = { page = ProfilePage.Account },
                )
                // Storage is refreshed on each open; the refresh is asynchronous, so the page may
                // show the previous numbers until it finishes.
                ProfileEntryRow(
                    label = stringResource(R.string.settings_storage_downloads),
                    icon = { StorageGlyph() },
                    onClick = {
                        profileViewModel.refreshStorage(context.applicationContext)
                        page = ProfilePage.Storage
                    },
                )
            }
        }
    }
}

/**
 * A whole-width clickable row: icon, a label that takes the remaining width, and a chevron pushed
 * to the end.
 */
@Composable
private fun ProfileEntryRow(
    label: String,
    icon: @Composable () -> Unit,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        icon()
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = velratorInk,
            fontFamily = VelratorSans,
            fontWeight = FontWeight.Medium,
        )
        ChevronRightGlyph()
    }
}
