/*
 * Sort choices; RECENTLY_PLAYED puts the newest progress timestamp first.
 */
package com.velrator.app.domain.library

enum class LibrarySortOrder { RECENTLY_PLAYED, TITLE, AUTHOR }
