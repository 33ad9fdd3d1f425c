/*
 * Chooses how the shell skips and labels its transport controls.
 */
package com.velrator.app.ui.shell

/** What kind of item the shell's player is playing. */
enum class Area {
    AUDIOBOOK,
    MUSIC,
}
