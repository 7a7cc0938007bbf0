/*
 * Robolectric tests of speech playback and the shared play lock, run with the app package
 * instrumented. A Walker drives time, the engine result and the log of spoken text and clips. A
 * listener records the lock state at each speech start and stop. The tests cover spoken spot text,
 * empty text, engine failure before and after the text is accepted, the player with an error clip
 * present, and a list of recorded clips that has a missing file.
 */
package com.alnora.ahjhs.tts;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import com.alnora.ahjhs.ModeSelectActivity;
import com.alnora.ahjhs.MyApp;
import com.alnora.ahjhs.Walker;
import com.alnora.ahjhs.data.CityObject;
import com.alnora.ahjhs.data.SpotPlace;
import com.alnora.ahjhs.happytour.utils.DefinitionAdv;
import com.alnora.ahjhs.happytour.utils.RingPlayer;
import com.alnora.ahjhs.service.GlobalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Text to speech through the iFlytek stand-in; the play lock; recorded clip lists. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alnora.ahjhs")
public class TtsServiceTest {

    /**
     * Lock states seen at each speech start and stop callback, in call order; JUnit makes a new
     * test instance per test, so each test begins with an empty list.
     */
    private final List<Integer> lockAt = new ArrayList<Integer>();

    /**
     * Every call registers one more listener on the app's service, so a test that calls it again
     * adds a second recorder.
     */
    private TtsService tts() {
        TtsService tts = MyApp.getInstance().getTtsService();
        tts.addListener(new TtsService.OnTtsStateChangedListener() {
            public void onSpeakPause() { }
            public void onSpeakResumed() { }
            public void onSpeakProgress(int percent) { }
            public void onSpeakStart() { lockAt.add(GlobalParam.playLock.getState()); }
            public void onSpeakStop() { lockAt.add(GlobalParam.playLock.getState()); }
        });
        return tts;
    }

    /**
     * Minimal spot with id 99 and a name, enough for the text-driven start methods.
     */
    private static SpotPlace place() {
        SpotPlace sp = new SpotPlace();
        sp.complex_id = 99;
        sp.name = "Test Place";
        return sp;
    }

    @Test
    public void spokenTextReachesTextToSpeechAndItsEndFreesThePlayer() throws Exception {
        Walker w = new Walker();
        w.start(Walker.TRACK);
        SpotPlace spot = ((CityObject) MyApp.getInstance().getMainTourData("test")).getSpotList().get(0);
        // With the spot's audio file deleted, the test expects the spot's brief text to be spoken
        // after the start clip.
        assertTrue(new File(spot.getAudioPath_only()).delete());
        tts().chooseStartPlay(spot, 0, TtsService.PLAY_MODE_MANUAL);
        assertTrue(MyApp.isMediaPlaying());
        w.walk(3);
        // The chime (the speaker's start clip), then the spot's text.
        assertEquals("clip start", w.events.get(0));
        assertEquals(asList(spot.getTtsBrief()), w.of("speak"));
        // Traced over the walk: the start callback reads lock 1 and the stop callback reads 4; two
        // more seconds later playing has ended.
        assertEquals(asList(1, 4), lockAt);
        w.walk(2);
        assertFalse(MyApp.isMediaPlaying());
        assertEquals(TtsService.PLAYING_STOP_STATE, tts().getState());
    }

    @Test
    public void playLockFollowsSpeechAndIsFreedOnEmptyTextAndEngineError() throws Exception {
        Walker w = new Walker();
        TtsService tts = tts();
        tts.startTrueVoicePlayByText(place(), "A short text to speak.");
        // The lock reads 4 straight after the call, before any time is walked.
        assertEquals(4, GlobalParam.playLock.getState());
        w.walk(3);
        assertEquals(asList(1, 4), lockAt);
        w.walk(2);
        assertEquals(0, GlobalParam.playLock.getState());

        // Empty text leaves the lock at 0.
        tts.startTrueVoicePlayByText(place(), "");
        assertEquals(0, GlobalParam.playLock.getState());

        // The engine fails after the text was accepted: speech ends and the lock is freed.
        tts.SpeechDestroy();
        // After the service is destroyed and the engine result is cleared, the text is still
        // accepted and the state after three seconds is PLAYING_STATE; setting ERROR then ends
        // speech.
        w.engine = null;
        tts.startTrueVoicePlayByText(place(), "Another text to speak.");
        w.walk(3);
        assertEquals(TtsService.PLAYING_STATE, tts.getState());
        w.engine = TextToSpeech.ERROR;
        w.walk(3);
        assertFalse(MyApp.isMediaPlaying());
        assertEquals(0, GlobalParam.playLock.getState());
        // The screens that listen re-register the speech engine.
        List<String> sent = new ArrayList<String>();
        // Gathers the actions of all broadcasts the application has sent during the test.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.contains(TtsService.TTSErrorAction));
    }

    @Test
    public void speechThatCannotStartEndsPlayAndRestartsTheApp() throws Exception {
        Walker w = new Walker();
        // The engine fails before init, so no text is spoken and only the stop callback records a
        // lock state, 4.
        w.engine = TextToSpeech.ERROR;
        TtsService tts = tts();
        tts.init();
        w.walk(1);
        tts.startTrueVoicePlayByText(place(), "Text that cannot be spoken.");
        w.walk(3);
        assertTrue(w.of("speak").isEmpty());
        assertEquals(asList(4), lockAt);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent must be the quit action.
        assertEquals(TtsService.TTSErrorQuitAction, sent.get(sent.size() - 1).getAction());
        // Without the error clip (resource/raw/tts_error.mp3) the app restarts.
        assertEquals(ModeSelectActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Two more seconds after the restart the lock is back at 0.
        w.walk(2);
        assertEquals(0, GlobalParam.playLock.getState());
    }

    @Test
    public void aManualStartPlaysWithoutAnEarlierPlayerAndTheErrorClipPlaysWithoutARestart() throws Exception {
        new Walker();
        File clip = Files.createTempFile("clip", ".mp3").toFile();
        // An empty file is created at the error clip path so that it exists when played.
        File error = new File(DefinitionAdv.getTtsErrorAudioPath());
        error.getParentFile().mkdirs();
        error.createNewFile();
        RingPlayer player = RingPlayer.getShareRingPlayer();
        // Stopping first leaves no earlier player running before the manual start.
        player.stopPlayback();
        player.startPlayback(clip.getPath(), "Clip", 0f, RingPlayer.PLAY_MODE_MANUAL);
        assertTrue(player.isPlaying());
        // A second manual start switches the current path to the error clip, and no activity is
        // started, unlike when the clip is absent.
        player.startPlayback(error.getPath(), "", 0f, RingPlayer.PLAY_MODE_MANUAL);
        assertTrue(player.isPlaying());
        assertEquals(error.getPath(), player.currentPlayPath);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void recordedListSkipsMissingClipsAndStaysBusyTwoSecondsAfter() throws Exception {
        Walker w = new Walker();
        File dir = Files.createTempDirectory("clips").toFile();
        List<VoiceUnit> list = new ArrayList<VoiceUnit>();
        // Four units are listed but only three files are made. "missing" has no file, "s_b" is
        // listed while "s2_b" is created, and only "c" has type 1. The played clips are expected
        // to be a, s2_b, c.
        for (String name : new String[]{"a", "missing", "s_b", "c"}) {
            VoiceUnit vu = new VoiceUnit();
            vu.setPath(new File(dir, name).getPath());
            vu.setType(name.equals("c") ? 1 : 0);
            list.add(vu);
        }
        for (String name : new String[]{"a", "s2_b", "c"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        MyApp.CollectionPlaySound(list, 1);
        assertEquals(1, GlobalParam.playLock.getState());
        // Walks three clip lengths in whole seconds; the integer division drops any remainder of
        // CLIP_MS.
        w.walk(3 * Walker.CLIP_MS / 1000);
        assertEquals(asList("a", "s2_b", "c"), w.of("clip"));
        assertTrue(MyApp.isMediaPlaying());
        // Play still counts as busy after the last clip; the lock is 0 only after two more
        // seconds.
        w.walk(2);
        assertEquals(0, GlobalParam.playLock.getState());

        // A second run of the same list is stopped after one second, and nothing is playing
        // afterwards.
        MyApp.CollectionPlaySound(list, 1);
        w.walk(1);
        MyApp.StopAllMediaPlay("test");
        assertFalse(MyApp.isMediaPlaying());
    }
}
