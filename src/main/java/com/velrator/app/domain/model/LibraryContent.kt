/*
 * Four types declared without any members or constants.
 */
package com.velrator.app.domain.model

// Named only by the older library screen's state holder (LibraryScreenContentLambda).
class Playlist

class LibraryAlbum

class LibraryArtist

enum class LibraryContentTab
