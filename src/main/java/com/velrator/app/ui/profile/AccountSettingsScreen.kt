/*
 * Builds the account settings screen in Compose, with a profile card for editing the display name
 * and choosing a new avatar, and a security card for entering and confirming a new password. The
 * caller owns the account data and the work: values, busy flags and raw error codes come in as
 * parameters, and each user action leaves through a callback. The screen keeps only local edit
 * buffers, a coroutine scope and a photo picker launcher. resolveAccountError and
 * resolveAvatarUploadError turn the raw error codes into localized messages, or into no message.
 * AccountFormSection and AccountLabeledField give both cards a shared frame and a shared styled
 * text field.
 */
package com.velrator.app.ui.profile

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velrator.app.R
import com.velrator.app.ui.components.VelratorFixedHeaderScreen
import com.velrator.app.ui.theme.VelratorBorder
import com.velrator.app.ui.theme.VelratorError
import com.velrator.app.ui.theme.VelratorInk
import com.velrator.app.ui.theme.VelratorMuted
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.VelratorSurface
import com.velrator.app.ui.theme.VelratorSurfaceRaised
import com.velrator.app.ui.theme.VelratorTeal
import dev.chrisbanes.haze.HazeState
import kotlinx.coroutines.launch

/**
 * Changing accountRevision is how a caller clears the password buffers. displayName works the same
 * way for the name buffer. Busy flags disable their buttons, and the profile and password buttons
 * also swap their label for a spinner, so a repeated tap cannot send the same request twice.
 */
@Composable
fun AccountSettingsScreen(
  padding: PaddingValues,
  hazeState: HazeState,
  fixedHeaderHeight: Dp,
  displayName: String,
  email: String,
  accountAvatarUrl: String?,
  isAccountSaving: Boolean,
  isAvatarUploading: Boolean,
  isPasswordSaving: Boolean,
  avatarUploadError: String?,
  accountError: String?,
  accountRevision: Int,
  onBack: () -> Unit,
  onSaveProfile: (String) -> Unit,
  onChangePassword: (String, String) -> Unit,
  onAvatarPicked: (Uri) -> Unit,
) {
  // Keyed on displayName, so the buffer is seeded from it and reset to the new value whenever the
  // caller passes a different displayName. A new value replaces unsaved typing, while edits
  // survive recompositions that keep the same displayName.
  var editedDisplayName by remember(displayName) { mutableStateOf(displayName) }
  // Password fields and their visibility reset whenever the account revision changes.
  var newPassword by remember(accountRevision) { mutableStateOf("") }
  var confirmPassword by remember(accountRevision) { mutableStateOf("") }
  var showNewPassword by remember(accountRevision) { mutableStateOf(false) }
  var showConfirmPassword by remember(accountRevision) { mutableStateOf(false) }
  // Scope tied to this composition. A coroutine launched in it is cancelled if the screen leaves
  // composition before the coroutine runs.
  val uiScope = rememberCoroutineScope()
  // The picker returns null when the user backs out without choosing an image. That case is
  // dropped, so onAvatarPicked only ever receives a real Uri.
  val avatarPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
    if (uri != null) {
      uiScope.launch {
        onAvatarPicked(uri)
      }
    }
  }

  // Each item block below adds one card to the header screen's content. The profile card comes
  // first and the security card second.
  VelratorFixedHeaderScreen(
    backdrop = hazeState,
    contentPadding = padding,
    title = { Text(stringResource(R.string.settings_account_section_title)) },
    onBackClick = onBack,
    headerHeightPx = fixedHeaderHeight,
  ) {
    item {
      AccountFormSection(
        label = stringResource(R.string.account_section_profile),
      ) {
        AccountLabeledField(
          value = editedDisplayName,
          onValueChange = { editedDisplayName = it },
          label = stringResource(R.string.account_display_name),
          keyboardType = KeyboardType.Text,
        )
        // Read-only email field: the no-op onValueChange discards typing and enabled = false greys
        // it out. Because it is disabled, AccountLabeledField would not show a trailing toggle
        // even if one were asked for.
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
          // The preview gets the name being edited rather than displayName, so it follows the text
          // field before anything is saved.
          SocialAvatarPreview(
            name = editedDisplayName,
            imageUrl = accountAvatarUrl,
            size = 42.dp,
          )
          Text(
            text = stringResource(R.string.account_avatar_hint),
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodySmall.copy(
              fontSize = 12.sp,
              lineHeight = 17.5.sp,
              fontFamily = VelratorSans,
              fontWeight = FontWeight.Medium,
            ),
            color = VelratorMuted,
          )
          // Opens the system photo picker limited to images. The button is disabled while
          // isAvatarUploading is true, so a second pick cannot start while an upload is still
          // running.
          Button(
            onClick = {
              avatarPicker.launch(
                PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly),
              )
            },
            enabled = !isAvatarUploading,
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
              containerColor = VelratorTeal,
              contentColor = VelratorInk,
            ),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp),
          ) {
            Text(
              text = stringResource(R.string.account_change_photo),
              style = MaterialTheme.typography.labelSmall.copy(
                fontSize = 11.sp,
                fontFamily = VelratorSans,
                fontWeight = FontWeight.SemiBold,
              ),
            )
          }
        }
        // A message appears here only for the avatar codes that resolveAvatarUploadError
        // recognises. Null or any other string shows nothing.
        resolveAvatarUploadError(avatarUploadError)?.let { message ->
          Text(
            text = message,
            style = MaterialTheme.typography.labelSmall.copy(
              fontSize = 10.sp,
              lineHeight = 14.sp,
              fontFamily = VelratorSans,
              fontWeight = FontWeight.Medium,
            ),
            color = VelratorError,
          )
        }
        // Sends the edited name exactly as typed, with no trimming and no blank check here. While
        // isAccountSaving is true the button is disabled and shows a spinner instead of its label.
        Button(
          onClick = { onSaveProfile(editedDisplayName) },
          enabled = !isAccountSaving,
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(18.dp),
          colors = ButtonDefaults.buttonColors(
            containerColor = VelratorTeal,
            contentColor = VelratorInk,
          ),
        ) {
          if (isAccountSaving) {
            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
          } else {
            Text(
              text = stringResource(R.string.account_save_profile),
              style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                lineHeight = 18.sp,
                fontFamily = VelratorSans,
                fontWeight = FontWeight.SemiBold,
              ),
            )
          }
        }
      }
    }
    item {
      AccountFormSection(
        label = stringResource(R.string.account_section_security),
      ) {
        // hidden is true only when visibility is off and the field is non-empty. For example,
        // showNewPassword = false with newPassword = "" gives hidden = false, so the empty field
        // is not masked and the icon shows Visibility. After typing "a", hidden becomes true, so
        // dots are shown and the icon switches to VisibilityOff.
        AccountLabeledField(
          value = newPassword,
          onValueChange = { newPassword = it },
          label = stringResource(R.string.account_new_password),
          keyboardType = KeyboardType.Password,
          hidden = !showNewPassword && newPassword.isNotEmpty(),
          showPasswordToggle = true,
          onTogglePasswordVisible = { showNewPassword = !showNewPassword },
        )
        AccountLabeledField(
          value = confirmPassword,
          onValueChange = { confirmPassword = it },
          label = stringResource(R.string.account_confirm_password),
          keyboardType = KeyboardType.Password,
          hidden = !showConfirmPassword && confirmPassword.isNotEmpty(),
          showPasswordToggle = true,
          onTogglePasswordVisible = { showConfirmPassword = !showConfirmPassword },
        )
        // accountError is shown only in this card. It covers password codes and also
        // __profile_update_failed__, so a failed profile save is reported here under the security
        // fields.
        resolveAccountError(accountError)?.let { message ->
          Text(
            text = message,
            style = MaterialTheme.typography.labelSmall.copy(
              fontSize = 10.sp,
              lineHeight = 14.sp,
              fontFamily = VelratorSans,
              fontWeight = FontWeight.Medium,
            ),
            color = VelratorError,
          )
        }
        // The only check here is that both fields contain a non-whitespace character. A mismatch
        // or a too-short password is not checked locally and appears only if the caller reports it
        // through the accountError codes resolved above.
        Button(
          onClick = { onChangePassword(newPassword, confirmPassword) },
          enabled = !isPasswordSaving && newPassword.isNotBlank() && confirmPassword.isNotBlank(),
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(18.dp),
          colors = ButtonDefaults.buttonColors(
            containerColor = VelratorTeal,
            contentColor = VelratorInk,
          ),
        ) {
          if (isPasswordSaving) {
            CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(20.dp))
          } else {
            Text(
              text = stringResource(R.string.account_save_password),
              style = MaterialTheme.typography.labelMedium.copy(
                fontSize = 12.sp,
                lineHeight = 18.sp,
                fontFamily = VelratorSans,
                fontWeight = FontWeight.SemiBold,
              ),
            )
          }
        }
      }
    }
  }
}

/**
 * Clip, background and border use the same 16dp rounded shape, so the fill and the 1dp outline
 * line up at the corners. The semibold label and each child of content are spaced 14dp apart.
 */
@Composable
internal fun AccountFormSection(
  label: String,
  content: @Composable () -> Unit,
) {
  Column(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(16.dp))
      .background(VelratorSurfaceRaised)
      .border(1.dp, VelratorBorder, RoundedCornerShape(16.dp))
      .padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(14.dp),
  ) {
    Text(
      text = label,
      fontWeight = FontWeight.SemiBold,
      color = VelratorInk,
    )
    content()
  }
}

/**
 * A single-line outlined field with a fixed height of 58dp. The hidden flag drives both the
 * password masking and the choice of toggle icon. The trailing toggle appears only when
 * showPasswordToggle and enabled are both true. onTogglePasswordVisible may be null, and then
 * tapping the icon does nothing.
 */
@Composable
internal fun AccountLabeledField(
  value: String,
  onValueChange: (String) -> Unit,
  label: String,
  keyboardType: KeyboardType,
  enabled: Boolean = true,
  hidden: Boolean = false,
  showPasswordToggle: Boolean = false,
  onTogglePasswordVisible: (() -> Unit)? = null,
) {
  androidx.compose.material3.OutlinedTextField(
    value = value,
    onValueChange = onValueChange,
    modifier = Modifier
      .fillMaxWidth()
      .height(58.dp),
    enabled = enabled,
    label = {
      Text(
        text = label,
      )
    },
    trailingIcon = if (showPasswordToggle && enabled) {
      {
        // The safe call makes the button a no-op when no toggle callback was given, instead of
        // throwing.
        IconButton(onClick = { onTogglePasswordVisible?.invoke() }) {
          // The icon and its description describe what a tap will do. When hidden is true, it
          // shows VisibilityOff with the "show password" text; otherwise it shows Visibility with
          // the "hide password" text.
          Icon(
            imageVector = if (hidden) {
              Icons.Filled.VisibilityOff
            } else {
              Icons.Filled.Visibility
            },
            contentDescription = if (hidden) {
              stringResource(R.string.account_show_password)
            } else {
              stringResource(R.string.account_hide_password)
            },
          )
        }
      }
    } else {
      null
    },
    singleLine = true,
    shape = RoundedCornerShape(16.dp),
    visualTransformation = if (hidden) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
    keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
    colors = OutlinedTextFieldDefaults.colors(
      focusedTextColor = VelratorInk,
      unfocusedTextColor = VelratorInk,
      disabledTextColor = VelratorMuted,
      focusedContainerColor = VelratorSurface.copy(alpha = 0.72f),
      unfocusedContainerColor = VelratorSurface.copy(alpha = 0.56f),
      disabledContainerColor = VelratorSurface.copy(alpha = 0.40f),
      cursorColor = VelratorTeal,
      focusedBorderColor = VelratorTeal,
      unfocusedBorderColor = Color.White.copy(alpha = 0.18f),
      disabledBorderColor = Color.White.copy(alpha = 0.12f),
      disabledLabelColor = VelratorMuted,
    ),
  )
}

/**
 * Maps the known sentinel codes to localized strings. Null or any other string gives null, and the
 * caller then shows no error line. It is composable because stringResource can only be read during
 * composition.
 */
@Composable
fun resolveAccountError(raw: String?): String? =
  when (raw) {
    "__not_signed_in__" -> stringResource(R.string.settings_account_not_signed_in)
    "__account_offline__" -> stringResource(R.string.settings_account_offline)
    "__password_mismatch__" -> stringResource(R.string.settings_account_password_mismatch)
    "__password_too_short__" -> stringResource(R.string.settings_account_password_too_short)
    "__password_change_failed__" -> stringResource(R.string.settings_account_password_change_failed)
    "__profile_update_failed__" -> stringResource(R.string.settings_account_update_failed)
    else -> null
  }

/**
 * Shares the not-signed-in and offline codes with resolveAccountError and adds the avatar failure
 * code. Any other code, such as __password_mismatch__, returns null here and is not shown under
 * the avatar row.
 */
@Composable
fun resolveAvatarUploadError(raw: String?): String? =
  when (raw) {
    "__not_signed_in__" -> stringResource(R.string.settings_account_not_signed_in)
    "__account_offline__" -> stringResource(R.string.settings_account_offline)
    "__avatar_upload_failed__" -> stringResource(R.string.settings_account_avatar_upload_failed)
    else -> null
  }
