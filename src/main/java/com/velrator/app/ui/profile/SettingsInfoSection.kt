/*
 * Hands the title and content to AccountFormSection, so settings info cards share its card.
 */
package com.velrator.app.ui.profile

import androidx.compose.runtime.Composable

/**
 * Titled settings card; the same card as the account settings sections.
 */
@Composable
fun SettingsInfoSection(
    title: String,
    content: @Composable () -> Unit,
) {
    AccountFormSection(label = title, content = content)
}
