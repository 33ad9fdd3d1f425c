package com.velrator.app.ui.profile

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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
) :
    Function2<Composer, Int, Unit> {

    /**
     * Remembered values come back as Any?, so each remembered callback is cast back to its
     * function type where it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Composer, p2: Int) {
        if ((p2 and 0x3) == 0x2 && p1.skipping) {
            p1.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                -1158344337,
                p2,
                -1,
                "com.velrator.app.ui.profile.AccountSettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (AccountSettingsScreen.kt:200)",
            )
        }

        // New password field; its callbacks are remembered per state holder.
        val newPasswordText = newPasswordValue(newPassword)
        p1.startReplaceGroup(-1068175868)
        val newPasswordStateChanged = p1.changed(newPassword)
        var onNewPasswordChange = p1.rememberedValue()
        // Composer.Empty means nothing has been remembered yet, as on first composition. A
        // different state holder also rebuilds the callback, so it never writes to an old holder.
        if (newPasswordStateChanged || onNewPasswordChange === Composer.Empty) {
            onNewPasswordChange = { value: String -> setNewPassword(newPassword, value) }
            p1.updateRememberedValue(onNewPasswordChange)
        }
        p1.endReplaceGroup()
        val newPasswordLabel = stringResource(R.string.settings_account_new_password, p1, 0)
        // The field is hidden whenever the visibility state is false.
        val newPasswordHidden = !passwordVisibleValue(passwordVisible)
        p1.startReplaceGroup(-1068166122)
        val passwordVisibleStateChanged = p1.changed(passwordVisible)
        var onNewPasswordRevealToggle = p1.rememberedValue()
        if (passwordVisibleStateChanged || onNewPasswordRevealToggle === Composer.Empty) {
            // The current value is read at tap time, so repeated taps alternate even though the
            // lambda is kept across recompositions.
            onNewPasswordRevealToggle = {
                setPasswordVisible(
                    passwordVisible,
                    !passwordVisibleValue(passwordVisible),
                )
            }
            p1.updateRememberedValue(onNewPasswordRevealToggle)
        }
        p1.endReplaceGroup()
        AccountLabeledField(
            value = newPasswordText,
            onValueChange = onNewPasswordChange as (String) -> Unit,
            label = newPasswordLabel,
            keyboardType = KeyboardType.Password,
            passwordHidden = newPasswordHidden,
            showReveal = true,
            onRevealToggle = onNewPasswordRevealToggle as () -> Unit,
            composer = p1,
            changed = 1575936,
            mask1 = 16,
        )

        // Confirmation field, built the same way.
        val confirmPasswordText = confirmPasswordValue(confirmPassword)
        p1.startReplaceGroup(-1068160504)
        val confirmPasswordStateChanged = p1.changed(confirmPassword)
        var onConfirmPasswordChange = p1.rememberedValue()
        if (confirmPasswordStateChanged || onConfirmPasswordChange === Composer.Empty) {
            onConfirmPasswordChange = { value: String -> setConfirmPassword(confirmPassword, value) }
            p1.updateRememberedValue(onConfirmPasswordChange)
        }
        p1.endReplaceGroup()
        val confirmPasswordLabel = stringResource(R.string.settings_account_confirm_password, p1, 0)
        val confirmPasswordHidden = !confirmVisibleValue(confirmVisible)
        p1.startReplaceGroup(-1068150540)
        val confirmVisibleStateChanged = p1.changed(confirmVisible)
        var onConfirmRevealToggle = p1.rememberedValue()
        if (confirmVisibleStateChanged || onConfirmRevealToggle === Composer.Empty) {
            onConfirmRevealToggle = {
                setConfirmVisible(
                    confirmVisible,
                    !confirmVisibleValue(confirmVisible),
                )
            }
            p1.updateRememberedValue(onConfirmRevealToggle)
        }
        p1.endReplaceGroup()
        AccountLabeledField(
            value = confirmPasswordText,
            onValueChange = onConfirmPasswordChange as (String) -> Unit,
            label = confirmPasswordLabel,
            keyboardType = KeyboardType.Password,
            passwordHidden = confirmPasswordHidden,
            showReveal = true,
            onRevealToggle = onConfirmRevealToggle as () -> Unit,
            composer = p1,
            changed = 1575936,
            mask1 = 16,
        )

        // This group wraps the optional error text. Showing or hiding the error then does not
        // shift the slots of the button that follows.
        p1.startReplaceGroup(-1068147658)
        if (passwordError != null) {
            Text(
                text = passwordError,
                modifier = null,
                color = velratorError,
                style = MaterialTheme.typography.bodySmall,
                composer = p1,
                changed = 384,
                changed1 = 0,
                mask1 = 65530,
            )
        }
        p1.endReplaceGroup()

        // Submitting needs both fields non-blank and no save in progress. For example, a
        // confirmation of "   " counts as blank and keeps the button disabled.
        val canSubmit = newPasswordValue(newPassword).isNotBlank() &&
            confirmPasswordValue(confirmPassword).isNotBlank() &&
            !passwordSaving
        val modifier = Modifier.fillMaxWidth()
        val colors = ButtonDefaults.buttonColors(
            velratorTeal,
            velratorAppBg,
            0L,
            0L,
            p1,
            ButtonDefaults.`$stable` shl 12 or 0x36,
            12,
        )
        p1.startReplaceGroup(-1068141694)
        // The `or` operator (not `||`) makes all three changed() calls run on every pass. Each
        // call records its argument in the slot table, and short-circuiting would leave later
        // slots unrecorded.
        val submitInputsChanged = p1.changed(onChangePassword) or
            p1.changed(newPassword) or
            p1.changed(confirmPassword)
        var onSubmit = p1.rememberedValue()
        if (submitInputsChanged || onSubmit === Composer.Empty) {
            // Both texts are read when the button is clicked, so the latest input is sent even
            // though the lambda is reused between recompositions.
            onSubmit = {
                onChangePassword(
                    newPasswordValue(newPassword),
                    confirmPasswordValue(confirmPassword),
                )
            }
            p1.updateRememberedValue(onSubmit)
        }
        p1.endReplaceGroup()
        Button(
            onClick = onSubmit as () -> Unit,
            modifier = modifier,
            enabled = canSubmit,
            shape = null,
            colors = colors,
            elevation = null,
            border = null,
            contentPadding = null,
            interactionSource = null,
            content = `ComposableSingletons$AccountSettingsScreenKt`.`lambda-3`,
            composer = p1,
            changed = 805306416,
            mask1 = 488,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
