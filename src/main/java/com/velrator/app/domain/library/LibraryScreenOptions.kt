package com.velrator.app.domain.library

// Named only by the older library screen's state holder (LibraryScreenLambda1).
enum class LibrarySortOption

enum class LibraryViewMode
