package com.velrator.app.ui.auth

/**
 * Private to this file, so no other file can use these values.
 */
private enum class AuthFieldIcon {
    Email,
    Password,
}
