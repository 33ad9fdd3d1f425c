/*
 * Splits milliseconds into whole hours, minutes and seconds, dropping the remainder: 3,725,000 ms
 * gives 1:02:05, and 65,000 ms gives 1:05.
 */
package com.velrator.app.ui.theme

/** "m:ss" below an hour, "h:mm:ss" from an hour on. */
fun durationLabel(ms: Long): String {
    val totalSeconds = ms / 1000
    val hours = totalSeconds / 3600
    val minutes = totalSeconds % 3600 / 60
    val seconds = totalSeconds % 60
    return if (hours > 0) {
        "%d:%02d:%02d".format(hours, minutes, seconds)
    } else {
        "%d:%02d".format(minutes, seconds)
    }
}
