/*
 * Draws the profile part of the older account settings screen: an editable display name, a
 * read-only email, an avatar preview with a button that opens the image picker, the resolved
 * account error and a save button. The caller owns everything it reads; the name is a
 * MutableState, so typing writes straight into the caller's state, and save hands the current
 * value to onSaveProfile. It is called as a function, AccountSettingsProfileContent(...)(), and
 * its children have no layout of their own, so they are placed in whatever layout the caller
 * invokes it from.
 */
package com.velrator.app.ui.profile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.ui.theme.velratorError

/**
 * Profile section body of the older account settings screen, built from the same fields and
 * preview as AccountSettingsScreen. The picker is the caller's launcher.
 */
internal class AccountSettingsProfileContent(
    private val name: MutableState<String>,
    private val email: String,
    private val profileError: String?,
    private val profileSaving: Boolean,
    private val avatarUploading: Boolean,
    private val onSaveProfile: (String) -> Unit,
    private val pickAvatarLauncher: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val avatarUrl: String?,
) {

    /**
     * Emits its fields, the avatar row, the error and the save button in order, with no container,
     * so they stack according to the caller's layout.
     */
    @Composable
    operator fun invoke() {
        // Reads and writes the caller's name state, so the preview below and the save button
        // always see the latest typed value.
        AccountLabeledField(
            value = name.value,
            onValueChange = { name.value = it },
            label = stringResource(R.string.account_display_name),
            keyboardType = KeyboardType.Text,
        )
        // Shown only: the field is disabled and edits are dropped, so the email cannot change
        // here.
        AccountLabeledField(
            value = email,
            onValueChange = {},
            label = stringResource(R.string.account_email),
            keyboardType = KeyboardType.Email,
            enabled = false,
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The preview uses the name being typed, not the saved one.
            SocialAvatarPreview(name = name.value, imageUrl = avatarUrl, size = 42.dp)
            // The picker is limited to images; the result goes to whatever callback the caller
            // registered on the launcher. The button is off while an upload runs, so a second pick
            // cannot start during it.
            Button(
                onClick = {
                    pickAvatarLauncher.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
                    )
                },
                enabled = !avatarUploading,
            ) {
                Text(stringResource(R.string.account_change_photo))
            }
        }
        // The stored error is a code; resolveAccountError turns it into text, and a null result
        // shows no error line at all.
        resolveAccountError(profileError)?.let { message ->
            Text(text = message, color = velratorError, style = MaterialTheme.typography.bodySmall)
        }
        // Disabled while a save is in flight, so repeated taps send one request at a time.
        Button(
            onClick = { onSaveProfile(name.value) },
            enabled = !profileSaving,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.account_save_profile))
        }
    }
}
