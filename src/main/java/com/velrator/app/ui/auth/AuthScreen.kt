/*
 * Draws the sign-in form: email and password fields, an optional error line, and a button that
 * hands both raw strings to onLogin. Field text and the password visibility flag live in saveable
 * state here. Validation, trimming and the error code come from the view model through error.
 * AuthField is shared by both fields and adds a show/hide toggle only when it is given a toggle
 * callback. authErrorText turns an error code into a string resource.
 */
package com.velrator.app.ui.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.velrator.app.R
import com.velrator.app.ui.components.EyeGlyph
import com.velrator.app.ui.components.EyeOffGlyph
import com.velrator.app.ui.components.LockGlyph
import com.velrator.app.ui.components.MailGlyph
import com.velrator.app.ui.theme.VelratorBorder
import com.velrator.app.ui.theme.VelratorSans
import com.velrator.app.ui.theme.velratorAppBg
import com.velrator.app.ui.theme.velratorError
import com.velrator.app.ui.theme.velratorInk
import com.velrator.app.ui.theme.velratorMuted
import com.velrator.app.ui.theme.velratorTeal

/**
 * Sign-in form. [error] is an error code from AuthViewModel (or null) and is shown as text here.
 */
@Composable
fun AuthScreen(
    padding: PaddingValues,
    onLogin: (String, String) -> Unit,
    error: String?,
) {
    // Saveable state keeps the typed text and the visibility choice across configuration changes
    // and saved-state restores.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // This starts as true, so the password is masked until the user taps the eye button.
    var passwordHidden by rememberSaveable { mutableStateOf(true) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(velratorAppBg)
            .padding(padding)
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text(
            text = stringResource(R.string.auth_title),
            color = velratorInk,
            style = MaterialTheme.typography.headlineSmall,
            fontFamily = VelratorSans,
            fontWeight = FontWeight.SemiBold,
        )
        // The email field passes no toggle, so it never gets a trailing icon. Because hidden
        // defaults to false, it shows plain text.
        AuthField(
            value = email,
            onValueChange = { email = it },
            label = stringResource(R.string.auth_email),
            icon = AuthFieldIcon.Email,
            keyboardType = KeyboardType.Email,
        )
        AuthField(
            value = password,
            onValueChange = { password = it },
            label = stringResource(R.string.auth_password),
            icon = AuthFieldIcon.Password,
            keyboardType = KeyboardType.Password,
            hidden = passwordHidden,
            onToggleHidden = { passwordHidden = !passwordHidden },
        )
        // The error line stays until the error value changes; typing in a field does not clear it.
        if (error != null) {
            Text(
                text = authErrorText(error),
                color = velratorError,
                style = MaterialTheme.typography.bodyMedium,
                fontFamily = VelratorSans,
            )
        }
        // Sends the text exactly as typed. Blank checks and trimming happen in the view model's
        // login, not here.
        Button(
            onClick = { onLogin(email, password) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = velratorTeal, contentColor = velratorAppBg),
        ) {
            Text(text = stringResource(R.string.auth_sign_in), fontFamily = VelratorSans)
        }
    }
}

/**
 * Masking follows hidden alone, while the trailing eye button exists only when onToggleHidden is
 * non-null. A caller that sets hidden without a toggle therefore gets a masked field the user
 * cannot reveal.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: AuthFieldIcon,
    keyboardType: KeyboardType,
    hidden: Boolean = false,
    onToggleHidden: (() -> Unit)? = null,
) {
    // singleLine keeps the Enter key from inserting newlines in either field.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label, fontFamily = VelratorSans) },
        singleLine = true,
        leadingIcon = {
            when (icon) {
                AuthFieldIcon.Email -> MailGlyph()
                AuthFieldIcon.Password -> LockGlyph(color = velratorMuted)
            }
        },
        trailingIcon = onToggleHidden?.let { toggle ->
            {
                // The label names the action, not the state: a hidden password reads as show, and
                // a visible one reads as hide.
                val toggleLabel = stringResource(if (hidden) R.string.auth_show_password else R.string.auth_hide_password)
                IconButton(onClick = toggle, modifier = Modifier.semantics { contentDescription = toggleLabel }) {
                    // The open eye appears while the text is masked, matching the show action.
                    if (hidden) EyeGlyph() else EyeOffGlyph()
                }
            }
        },
        visualTransformation = if (hidden) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = velratorInk,
            unfocusedTextColor = velratorInk,
            focusedBorderColor = velratorTeal,
            unfocusedBorderColor = VelratorBorder,
            focusedLabelColor = velratorTeal,
            unfocusedLabelColor = velratorMuted,
            cursorColor = velratorTeal,
        ),
    )
}

/**
 * Maps the three known codes to their own strings. Any other code, including ones this screen does
 * not recognise, gets the generic failure text.
 */
@Composable
private fun authErrorText(code: String): String = stringResource(
    when (code) {
        // This code is produced locally for blank input. Every other code that reaches this screen
        // comes from a RemoteException's code.
        AUTH_EMPTY_FIELDS -> R.string.auth_error_empty_fields
        "__invalid_credentials__" -> R.string.auth_error_invalid_credentials
        "__account_offline__" -> R.string.auth_error_offline
        else -> R.string.auth_error_failed
    }
)
