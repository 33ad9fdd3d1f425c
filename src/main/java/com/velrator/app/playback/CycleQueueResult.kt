package com.velrator.app.playback

/** A cycle's queue and the index playback starts at. */
class CycleQueueResult(val items: List<QueuePlayItem>, val startIndex: Int)
