package com.velrator.app.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.velrator.app.R
import com.velrator.app.ui.theme.velratorAppBg
import com.velrator.app.ui.theme.velratorError
import com.velrator.app.ui.theme.velratorTeal

internal class AccountSettingsPasswordFields(
    private val newPassword: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val confirmVisible: MutableState<Boolean>,
    private val passwordError: String?,
    private val passwordSaving: Boolean,
    private val onChangePassword: (String, String) -> Unit,
) {

    /**
     * Draws both password fields, the optional error and the submit button from the captured
     * state holders.
     */
    @Composable
    operator fun invoke() {
        // New password field; its callbacks are remembered per state holder.
        val newPasswordText = newPasswordValue(newPassword)
        // The compiler remembers each capturing callback by what it captures. A
        // different state holder also rebuilds the callback, so it never writes to an old holder.
        val onNewPasswordChange = { value: String -> setNewPassword(newPassword, value) }
        val newPasswordLabel = stringResource(R.string.settings_account_new_password)
        // The field is hidden whenever the visibility state is false.
        val newPasswordHidden = !passwordVisibleValue(passwordVisible)
        // The current value is read at tap time, so repeated taps alternate even though the
        // lambda is kept across recompositions.
        val onNewPasswordRevealToggle = {
            setPasswordVisible(
                passwordVisible,
                !passwordVisibleValue(passwordVisible),
            )
        }
        AccountLabeledField(
            value = newPasswordText,
            onValueChange = onNewPasswordChange,
            label = newPasswordLabel,
            keyboardType = KeyboardType.Password,
            hidden = newPasswordHidden,
            showPasswordToggle = true,
            onTogglePasswordVisible = onNewPasswordRevealToggle,
        )

        // Confirmation field, built the same way.
        val confirmPasswordText = confirmPasswordValue(confirmPassword)
        val onConfirmPasswordChange = { value: String -> setConfirmPassword(confirmPassword, value) }
        val confirmPasswordLabel = stringResource(R.string.settings_account_confirm_password)
        val confirmPasswordHidden = !confirmVisibleValue(confirmVisible)
        val onConfirmRevealToggle = {
            setConfirmVisible(
                confirmVisible,
                !confirmVisibleValue(confirmVisible),
            )
        }
        AccountLabeledField(
            value = confirmPasswordText,
            onValueChange = onConfirmPasswordChange,
            label = confirmPasswordLabel,
            keyboardType = KeyboardType.Password,
            hidden = confirmPasswordHidden,
            showPasswordToggle = true,
            onTogglePasswordVisible = onConfirmRevealToggle,
        )

        // This group wraps the optional error text. Showing or hiding the error then does not
        // shift the slots of the button that follows.
        if (passwordError != null) {
            Text(
                text = passwordError,
                color = velratorError,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        // Submitting needs both fields non-blank and no save in progress. For example, a
        // confirmation of "   " counts as blank and keeps the button disabled.
        val canSubmit = newPasswordValue(newPassword).isNotBlank() &&
            confirmPasswordValue(confirmPassword).isNotBlank() &&
            !passwordSaving
        val modifier = Modifier.fillMaxWidth()
        val colors = ButtonDefaults.buttonColors(
            velratorTeal,
            velratorAppBg,
        )
        // The submit callback depends on onChangePassword and both text holders.
        // Both texts are read when the button is clicked, so the latest input is sent even
        // though the lambda is reused between recompositions.
        val onSubmit = {
            onChangePassword(
                newPasswordValue(newPassword),
                confirmPasswordValue(confirmPassword),
            )
        }
        Button(
            onClick = onSubmit,
            modifier = modifier,
            enabled = canSubmit,
            colors = colors,
        ) {
            Text(stringResource(R.string.account_save_password))
        }
    }
}

// Reads and writes of the captured state holders, one pair per holder.
private fun newPasswordValue(state: MutableState<String>): String = state.value

private fun setNewPassword(state: MutableState<String>, value: String) {
    state.value = value
}

private fun passwordVisibleValue(state: MutableState<Boolean>): Boolean = state.value

private fun setPasswordVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun confirmPasswordValue(state: MutableState<String>): String = state.value

private fun setConfirmPassword(state: MutableState<String>, value: String) {
    state.value = value
}

private fun confirmVisibleValue(state: MutableState<Boolean>): Boolean = state.value

private fun setConfirmVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
