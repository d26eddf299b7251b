/*
 * Robolectric tests of the music screen. The first test picks a song from the list dialog and
 * checks that the play, pause, next, previous, seek, repeat-mode, show-mode and back controls act
 * on the screen's private MediaPlayer, which is read by reflection. The second test drives the
 * screen's lifecycle through its own controller. It checks that a pause and resume leave the song
 * stopped until play is tapped again, and that destroying the screen ends the player and its
 * progress thread. The third test checks that, with no song chosen, the controls only show a
 * prompt.
 */
package com.misano.yaoyaoyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;


public class MusicControlTest extends PhoneTest {

    // J10
    @Test
    public void songsPlayAndTheControlsActOnThePlayer() throws Exception {
        MusicControlActivity screen = open(MusicControlActivity.class);
        TextView label = screen.findViewById(R.id.tv_select_music);
        click(screen, R.id.btn_list);
        // The song list lives in a dialog, so it is found through the latest dialog rather than
        // the screen; its three rows are the songs PhoneTest installs.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(3, list.getCount());
        // Position 2 is the third row, the one titled Tone-A880.
        shadowOf(list).performItemClick(2);
        assertEquals("Tone-A880", label.getText().toString());
        // The player is a private field, so field() reads it by reflection; later checks act on
        // this same object.
        MediaPlayer player = (MediaPlayer) field(screen, "mMediaPlayer");
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.selector_play, background(screen.findViewById(R.id.btn_playorpause)));

        // The real sleep between two looper idles lets work that runs on real time off the main
        // thread finish, and the idles then run what it posted; idling alone only moves the
        // looper's clock.
        idle(200);
        Thread.sleep(1500);
        idle(300);
        // Traced in integers: 113 * 8000 = 904000, 904000 / 1024 = 882, and 882 % 256 = 114.
        assertEquals("peak of 880 Hz at 8 kHz: bin 113, 113 * 8000 / 1024 % 256", 114, screen.command1);
        assertNotNull(field(((LinearLayout) screen.findViewById(R.id.linearLayoutCenter)).getChildAt(0), "mBytes"));

        click(screen, R.id.btn_playorpause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.selector_pause, background(screen.findViewById(R.id.btn_playorpause)));
        click(screen, R.id.btn_playorpause);
        assertTrue(player.isPlaying());

        click(screen, R.id.btn_next);
        assertEquals("Chime-C1047", label.getText().toString());
        click(screen, R.id.btn_previous);
        assertEquals("Tone-A880", label.getText().toString());

        // seek() waits 300 ms and idles first, then sets the bar and fires onStopTrackingTouch, so
        // the player is moved only when the drag is released.
        seek(screen, 2000);
        assertEquals(2000, player.getCurrentPosition());

        assertRepeatCycle(screen, "Switched to Repeat", "Switched to Shuffle", "Switched to Order");

        // The handler is called directly with a null view instead of through a click.
        screen.clickShowMode(null);
        assertFalse("show-mode pauses the song", player.isPlaying());

        click(screen, R.id.btn_back);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingAndReturningLetsTheSongPlayOnAndClosingReleasesThePlayer() throws Exception {
        // Built here rather than through open(), so the test can pause, resume and destroy it
        // itself; tearDown only closes controllers made by open().
        ActivityController<MusicControlActivity> controller = Robolectric.buildActivity(MusicControlActivity.class).setup();
        MusicControlActivity screen = controller.get();
        click(screen, R.id.btn_list);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(2);
        MediaPlayer player = (MediaPlayer) field(screen, "mMediaPlayer");
        // The progress thread is captured before closing so the test can later check that it ends.
        Thread progress = (Thread) field(screen, "t3");

        controller.pause().resume();
        assertFalse(player.isPlaying());
        click(screen, R.id.btn_playorpause);
        assertTrue(player.isPlaying());
        assertEquals("Tone-A880", ((TextView) screen.findViewById(R.id.tv_select_music)).getText().toString());

        click(screen, R.id.btn_back);
        // The screen is finished by back first, then taken through the rest of its lifecycle so
        // destroy runs.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The join waits up to 2 s so the thread has time to notice the screen is gone before
        // isAlive is checked.
        progress.join(2000);
        assertFalse(progress.isAlive());
    }

    @Test
    public void withoutASongTheControlsOnlyAsk() {
        MusicControlActivity screen = open(MusicControlActivity.class);
        click(screen, R.id.btn_next);
        assertEquals("please choose a song", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) screen.findViewById(R.id.tv_select_music)).getText().toString());
    }
}
