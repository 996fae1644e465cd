package com.ixsano.geogadtours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ixsano.widget.WidgetDatabase;

/** The media player, started as the Tour and TourStop pages start it. */
public class MediaPlayerTest extends AppTest {

	@Before
	public void registerMedia() {
		// The device's part: it decodes every stream URL as 8 s of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
	}

	/** Starts the player as a page does, and waits until its first section plays. */
	private static IxsanoMediaPlayer play(int tourStopId, int tourId, boolean bought) {
		// An ad id of −1 plays without an ad.
		return play(tourStopId, tourId, -1, bought);
	}

	private static IxsanoMediaPlayer play(int tourStopId, int tourId, int adId, boolean bought) {
		Activity page = start(Activity.class, null);
		IxsanoMediaPlayer.startTourStopWithInfo(page, tourStopId, -1, tourId, adId, bought, null);
		IxsanoMediaPlayer player = start(IxsanoMediaPlayer.class, nextStarted(page));
		// The player is created in the background, so the wait first checks that it exists, then
		// that it plays.
		waitFor(() -> player.audioPlayer != null && player.audioPlayer.isPlaying());
		return player;
	}

	private static String text(android.widget.TextView view) {
		return view.getText().toString();
	}

	@Test
	public void tourPlaysItsFirstSectionWithItsPictureThenTheNext() {
		IxsanoMediaPlayer player = play(-1, 1, true);
		assertEquals("Harbor Bell Landing", text(player.mediaTitleText));
		assertEquals("Sec 1 of 1", text(player.fileCountText));
		waitFor(() -> player.stillImage.getDrawable() != null);
		assertEquals(View.VISIBLE, player.stillImage.getVisibility());

		// The first section ends after its 8 s, and playback must then move on to index 1.
		waitFor(() -> player.stopIndex == 1 && player.audioPlayer.isPlaying());
		assertEquals("Net Menders' Row", text(player.mediaTitleText));
	}

	@Test
	public void focusLostForAWhileThenForGoodGivesTheFormerVolumeBackOnGain() {
		play(-1, 1, true);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Starting at volume 10: a brief loss halves it to 5, and the later full loss followed by
		// a gain restores 10, not 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void seekBarAndSectionButtonsChangeThePlace() {
		IxsanoMediaPlayer player = play(-1, 1, true);
		player.nextButton.performClick();
		waitFor(() -> player.stopIndex == 1 && player.audioPlayer.isPlaying());
		assertEquals("Net Menders' Row", text(player.mediaTitleText));
		player.prevButton.performClick();
		waitFor(() -> player.stopIndex == 0 && player.audioPlayer.isPlaying());
		assertEquals("Harbor Bell Landing", text(player.mediaTitleText));

		// The seek is applied when tracking stops; progress 50 must bring the position to at least
		// 4000 ms of the 8000.
		player.progressBar.setProgress(50);
		shadowOf(player.progressBar).getOnSeekBarChangeListener().onStopTrackingTouch(player.progressBar);
		waitFor(() -> player.audioPlayer.getCurrentPosition() >= 4000);

		// The gallery of sections: a tap on the third plays its stop and closes the gallery.
		player.zoomButton.performClick();
		assertEquals(View.VISIBLE, player.switchGalleryLayout.getVisibility());
		// Clicks the gallery item at position 2, with id 2 and no view.
		player.vertGallery.performItemClick(null, 2, 2);
		waitFor(() -> player.stopIndex == 2 && player.audioPlayer.isPlaying());
		assertEquals("Lantern Pier", text(player.mediaTitleText));
		assertEquals(View.GONE, player.switchGalleryLayout.getVisibility());
		// Opening the gallery must request sprite photos from the server with width 240.
		assertTrue(server.requests("spritePhotosPostURL").stream().anyMatch(r -> "240".equals(r.get("w"))));

		// A tap shows the controls, which hide again after 5 s.
		player.stillImage.performClick();
		assertEquals(View.VISIBLE, player.hideContainer.getVisibility());
		waitFor(() -> player.hideContainer.getVisibility() == View.GONE);
	}

	@Test
	public void playedStopLandsInTheWidgetDatabase() {
		WidgetDatabase played = new WidgetDatabase(RuntimeEnvironment.getApplication());
		// Stop 9 starts out unplayed. Playing tour 3 marks it played, while stop 10 stays
		// unplayed.
		assertTrue(played.isUnplayed(9));
		play(-1, 3, true);
		waitFor(() -> !played.isUnplayed(9));
		assertTrue(played.isUnplayed(10));
	}

	@Test
	public void serverReceivesTheStreamMessages() {
		IxsanoMediaPlayer player = play(-1, 1, true);
		player.pauseButton.performClick();
		assertFalse(player.audioPlayer.isPlaying());
		// Pausing sends a stream message to the server; its fields name the tour, its type and the
		// section's stop.
		waitFor(() -> server.streamMessages().stream().anyMatch(m -> "Pause button clicked".equals(m.get("Command"))));
		Map<String, String> message = server.streamMessages().stream()
				.filter(m -> "Pause button clicked".equals(m.get("Command"))).findFirst().get();
		assertEquals("1", message.get("tid"));
		assertEquals("rnad", message.get("ttype"));
		assertEquals("1", message.get("SectionTourStopID"));
		assertEquals("Tour", message.get("SectionType"));
	}

	@Test
	public void unboughtPaidStopPlaysOnlyItsMinutePreview() {
		// Stop 7 (paid, not bought) comes as two 3-minute sections; the preview keeps one minute.
		IxsanoMediaPlayer player = play(7, -1, false);
		// The preview keeps only one section, shown as one minute.
		assertEquals(1, player.tourStops.length);
		assertEquals("Preview: Garden Terraces", text(player.mediaTitleText));
		assertEquals("01:00", text(player.timeText));
	}

	@Test
	public void qualityDialogSavesTheVideoResolution() {
		IxsanoMediaPlayer player = play(4, -1, true);
		player.moreInfoButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second choice in the quality dialog and confirms it.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A phone offers Low and High; its second choice is saved as medium, and the stop reloads.
		waitFor(() -> "medium".equals(player.prefs.getVideoRes(player)) && player.audioPlayer.isPlaying());
	}

	@Test
	public void adSectionMoreInfoOpensTheAdvertiserAndReportsTheClick() {
		// Ad 1, not bought: fast-forward is hidden, and More info opens the advertiser's URL and
		// reports the click to the server.
		IxsanoMediaPlayer player = play(-1, -1, 1, false);
		assertEquals(View.GONE, player.ffwdButton.getVisibility());
		player.moreInfoButton.performClick();
		assertEquals("https://bayside-cafe.example/", nextStarted(player).getDataString());
		waitFor(() -> !server.adReports().isEmpty());
	}
}
