/*
 * The two kinds of catalog content; catalog parsing rejects any other name.
 */
package com.velrator.app.domain.model

enum class ContentType { AUDIOBOOK, MUSIC }
