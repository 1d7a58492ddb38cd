/*
 * Robolectric tests drive MainActivity through its duration and repetition fields and its Go and
 * Stop buttons, then check the field text, button states and toasts. The @Before hook installs a
 * media info provider that records every sound source handed to a MediaPlayer, so the bells list
 * counts and identifies the sounds used. The helpers move focus between the fields because the
 * tests expect the duration to be checked and reformatted when its field loses focus. Time only
 * passes when a test idles the paused main looper, which runs the countdown's delayed tasks on a
 * fake clock.
 */
package com.zalvalix.monmala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds one entry per data source the provider is asked about, so its size is the number of
     * bells and its entries show which sound was used.
     */
    private final List<Object> bells = new ArrayList<>();
    private EditText duree;
    private EditText repet;
    private Button go;
    private Button stop;
    /**
     * Kept so a test can drive the activity's lifecycle, as in pause, stop and destroy.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void launch() {
        // The host's part: Robolectric's MediaPlayer decodes nothing, so each sound is given a short length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            bells.add(source);
            // MediaInfo(500, 0) means a 500 ms sound with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        open();
    }

    /**
     * Builds a fresh activity and rebinds every field to its views; the earlier activity is not
     * destroyed.
     */
    private void open() {
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = screen.get();
        duree = activity.findViewById(R.id.main_activity_duree_value);
        repet = activity.findViewById(R.id.main_activity_repet_value);
        go = activity.findViewById(R.id.main_activity_go_btn);
        stop = activity.findViewById(R.id.main_activity_stop_btn);
    }

    /**
     * Focusing the duration field first and then the repetitions makes the duration lose focus,
     * which is when its text is checked.
     */
    private void enterDuree(String text) {
        duree.requestFocus();
        duree.setText(text);
        repet.requestFocus();
    }

    private void start(String dureeText, String repetText) {
        enterDuree(dureeText);
        repet.setText(repetText);
        go.performClick();
    }

    /**
     * idleFor moves the main looper's clock forward and runs every task due within that span.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private void assertIdle() {
        assertTrue(go.isEnabled());
        assertFalse(stop.isEnabled());
    }

    @Test
    public void opensWithDefaults() {
        assertEquals("00:15:00", duree.getText().toString());
        assertEquals("1", repet.getText().toString());
        assertIdle();
    }

    @Test
    public void checksDurationInBothForms() {
        // Digits are read as HHMMSS padded on the left: 930 becomes 000930, shown as 00:09:30.
        enterDuree("930");
        assertEquals("00:09:30", duree.getText().toString());
        enterDuree("01:02:03");
        assertEquals("01:02:03", duree.getText().toString());
        assertEquals(0, ShadowToast.shownToastCount());

        // 0060 has 60 seconds and 00:60:00 has 60 minutes, so both are out of range, as is empty
        // text.
        for (String wrong : new String[] {"0060", "00:60:00", ""}) {
            ShadowToast.reset();
            enterDuree(wrong);
            assertEquals(wrong, "Saisir sous la forme HHMMSS", ShadowToast.getTextOfLatestToast());
        }
        go.performClick();
        assertEquals("Corriger les saisies d'abord", ShadowToast.getTextOfLatestToast());
        assertIdle();
        assertTrue(bells.isEmpty());
    }

    @Test
    public void checksRepetitions() {
        repet.requestFocus();
        repet.setText("0");
        go.performClick();
        assertEquals("Corriger les saisies d'abord", ShadowToast.getTextOfLatestToast());
        assertIdle();

        repet.setText("");
        duree.requestFocus();
        assertTrue(ShadowToast.showedToast("Valeur invalide"));
        // Focus is sent back to the repetitions, which are checked again on entry.
        assertTrue(repet.hasFocus());
        assertEquals("Valeur mini 1", ShadowToast.getTextOfLatestToast());
        assertTrue(bells.isEmpty());
    }

    @Test
    public void goCountsDownEachRepetitionAndRingsBells() {
        // Go checks the duration too, while its field still has focus.
        duree.requestFocus();
        // A single digit 3 is three seconds, shown as 00:00:03.
        duree.setText("3");
        repet.setText("3");
        go.performClick();
        assertEquals("00:00:03", duree.getText().toString());
        assertFalse(go.isEnabled());
        assertTrue(stop.isEnabled());
        assertEquals(1, bells.size());

        // Idling for zero seconds runs tasks already due, so the first tick is done before the
        // reading.
        wait(0);
        String before = duree.getText().toString();
        wait(1);
        // Fixed-width HH:MM:SS strings compare in time order, so a smaller string means less time
        // left.
        assertTrue(duree.getText().toString().compareTo(before) < 0);
        // Three seconds in, the first repetition has ended: the counter drops to 2 and a second
        // bell rings.
        wait(2);
        assertEquals("2", repet.getText().toString());
        assertEquals(2, bells.size());
        wait(3);
        assertEquals("1", repet.getText().toString());
        assertEquals(3, bells.size());
        assertFalse(go.isEnabled());
        // After nine seconds the last repetition ends; the final bell rings and the fields return
        // to the entered values.
        wait(3);

        assertEquals(4, bells.size());
        // Same bell between repetitions, another at the end.
        assertEquals(bells.get(0), bells.get(2));
        assertNotEquals(bells.get(0), bells.get(3));
        assertEquals("00:00:03", duree.getText().toString());
        assertEquals("3", repet.getText().toString());
        assertIdle();
    }

    @Test
    public void stopHaltsTheCountdown() {
        start("5", "1");
        wait(2);
        stop.performClick();
        String left = duree.getText().toString();
        assertNotEquals("00:00:05", left);
        // Ten more seconds change neither the time left nor the bell count.
        wait(10);
        assertEquals(left, duree.getText().toString());
        assertEquals(1, bells.size());
        assertIdle();

        // Closing the screen halts it too.
        go.performClick();
        // The second run's start bell makes 2; with the activity destroyed, no end bell follows
        // though the five seconds have passed.
        screen.pause().stop().destroy();
        wait(10);
        assertEquals(2, bells.size());
    }

    @Test
    public void remembersLastEntries() {
        // Starting a run keeps these entries, and the activity built by open shows them again.
        start("45", "2");
        open();
        assertEquals("00:00:45", duree.getText().toString());
        assertEquals("2", repet.getText().toString());
    }
}
