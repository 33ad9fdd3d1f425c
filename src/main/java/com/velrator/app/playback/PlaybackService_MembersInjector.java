/*
 * Fills the playbackEvents field of an existing PlaybackService: injectMembers() pulls a value
 * from the stored provider and hands it to the static setter. The service must already be
 * constructed, since nothing here creates it.
 */
package com.velrator.app.playback;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaybackService_MembersInjector implements MembersInjector<PlaybackService> {
  private final Provider<PlaybackEvents> playbackEventsProvider;

  public PlaybackService_MembersInjector(Provider<PlaybackEvents> playbackEventsProvider) {
    this.playbackEventsProvider = playbackEventsProvider;
  }

  public static MembersInjector<PlaybackService> create(
      Provider<PlaybackEvents> playbackEventsProvider) {
    return new PlaybackService_MembersInjector(playbackEventsProvider);
  }

  @Override
  public void injectMembers(PlaybackService instance) {
    injectPlaybackEvents(instance, playbackEventsProvider.get());
  }

  public static void injectPlaybackEvents(PlaybackService instance,
      PlaybackEvents playbackEvents) {
    // Direct field write from another class, so the field cannot be private in PlaybackService.
    instance.playbackEvents = playbackEvents;
  }
}
