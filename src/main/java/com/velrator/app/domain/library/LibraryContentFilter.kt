/*
 * Names the two content modes that library book and cycle filtering switch on.
 */
package com.velrator.app.domain.library

enum class LibraryContentFilter { ALL, DOWNLOADED }
