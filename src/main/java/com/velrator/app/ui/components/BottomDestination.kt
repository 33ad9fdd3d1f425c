/*
 * Lists two destinations, each paired with the string resource id for its label.
 */
package com.velrator.app.ui.components

import com.velrator.app.R

enum class BottomDestination(val labelRes: Int) {
    Library(R.string.nav_library),
    Profile(R.string.nav_profile),
}
