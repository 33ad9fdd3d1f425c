/*
 * Declares the single hook through which a component injects PlaybackService fields.
 */
package com.velrator.app.playback;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
