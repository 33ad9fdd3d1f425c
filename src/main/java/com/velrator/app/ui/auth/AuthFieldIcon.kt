package com.velrator.app.ui.auth

/**
 * Internal, so AuthScreen in another file can pick each field's glyph by these values.
 */
internal enum class AuthFieldIcon {
    Email,
    Password,
}
