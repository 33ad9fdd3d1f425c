package com.velrator.app.domain.model

/**
 * AUTHENTICATED_OFFLINE is a stored session whose backend could not be reached.
 */
enum class SessionState { UNAUTHENTICATED, AUTHENTICATED, AUTHENTICATED_OFFLINE }
