/*
 * Holds one mutable last-bucket value, which starts at -1.
 */
package com.velrator.app.ui.library

class TrackProgressReporter internal constructor() {
    var lastBucket = -1
}
