/*
 * Two enums declared without any constants.
 */
package com.velrator.app.domain.library

// Named only by the older library screen's state holder (LibraryScreenContentLambda).
enum class LibrarySortOption

enum class LibraryViewMode
