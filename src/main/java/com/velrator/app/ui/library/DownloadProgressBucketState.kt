/*
 * Holds one mutable integer that starts at -1 until a caller overwrites it.
 */
package com.velrator.app.ui.library

internal class DownloadProgressBucketState {
    var lastBucket: Int = -1
}
