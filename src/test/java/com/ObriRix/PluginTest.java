/*
 * Drives the plug-in under Robolectric as a game would. Each test resets its statics, creates an
 * activity for UnityPlayer, fetches the singleton and attaches a PrintingCallback. It then starts
 * recognition and fires recognizer events through Robolectric's shadow. The checks cover the
 * intent built for a language, the language name reported when ready, and the exact lines the
 * callback records.
 */
package com.ObriRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {
    private Plugin plugin;
    /**
     * JUnit builds a new test object for every test method, so events starts empty each time.
     */
    private final PrintingCallback callback = new PrintingCallback();

    @Before
    public void startLikeUnity() {
        // Robolectric keeps the plug-in's statics between tests: each test starts as a new game.
        ReflectionHelpers.setStaticField(Plugin.class, "instance", null);
        // Clearing this field means a recognizer from an earlier test is not reused, so
        // recognizer() sees the one this test starts.
        ReflectionHelpers.setStaticField(Plugin.class, "mSpeechRecognizer", null);
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = Plugin.getInstance();
        plugin.setCallback(callback);
    }

    /**
     * Always the most recently created recognizer, looked up again on each call.
     */
    private ShadowSpeechRecognizer recognizer() {
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void recognitionIsAvailableOnlyWithARecognitionService() {
        // Robolectric's package manager starts with no recognition service, so this is false until
        // one is registered.
        assertFalse(plugin.isRecognitionAvailable());
        Example.addRecognitionService(UnityPlayer.currentActivity.getPackageManager());
        assertTrue(plugin.isRecognitionAvailable());
    }

    @Test
    public void languageCodeAsksForItsLanguageAndReportsItsName() {
        // "jp" is expected to become the tag "ja-JP" in the intent and the name "Japanese" on
        // onReadyForSpeech.
        plugin.SpeechToTextForLanguageCode("jp");
        Intent intent = recognizer().getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("ja-JP", intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertEquals(Arrays.asList("onReadyForSpeech Japanese"), callback.events);
    }

    @Test
    public void defaultAfterALanguageCodeReportsTheDefaultLanguage() {
        plugin.SpeechToTextForLanguageCode("zh-TW");
        // The last intent comes from this call; the ready event must name the default language,
        // English here, not Chinese from the earlier call.
        plugin.SpeechToTextForDefault();
        Intent intent = recognizer().getLastRecognizerIntent();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, intent.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        recognizer().triggerOnReadyForSpeech(new Bundle());
        assertEquals(Arrays.asList("onReadyForSpeech English"), callback.events);
    }

    @Test
    public void eachRecognizerEventReachesTheCallback() {
        plugin.SpeechToTextForDefault();
        // A separately built listener still reaches the same callback, so the callback is expected
        // to be shared by all listeners.
        Plugin.MyRecognitionListener listener = new Plugin.MyRecognitionListener();
        recognizer().triggerOnReadyForSpeech(new Bundle());
        listener.onBeginningOfSpeech();
        recognizer().triggerOnRmsChanged(2.5f);
        listener.onBufferReceived(new byte[] {1, 2});
        recognizer().triggerOnEndOfSpeech();
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        recognizer().triggerOnPartialResults(Example.hypotheses("hel"));
        // Only the best hypothesis, "hello", is expected in onResults; partial results carry no
        // text.
        recognizer().triggerOnResults(Example.hypotheses("hello", "yellow"));
        assertEquals(Arrays.asList("onReadyForSpeech English",
                "onBeginningOfSpeech", "onRmsChanged 2.5", "onBufferReceived [1, 2]", "onEndOfSpeech",
                "onError " + SpeechRecognizer.ERROR_NO_MATCH, "onPartialResults", "onResults hello"), callback.events);
    }

    @Test
    public void stopAndCancelActOnTheStartedRecognizer() {
        plugin.SpeechToTextForLanguageCode("ko");
        plugin.StopSpeech();
        plugin.CancelSpeech();
        // With no service bound, the started recognizer queues each request: stop (2), then cancel (3).
        Object started = ReflectionHelpers.getField(ShadowSpeechRecognizer.getLatestSpeechRecognizer(), "mDelegate");
        List<Integer> requests = new ArrayList<Integer>();
        // The pending queue is read by reflection, listing each request code in the order it was
        // queued.
        for (Message message : ReflectionHelpers.<Queue<Message>>getField(started, "mPendingTasks")) {
            requests.add(message.what);
        }
        assertEquals(Arrays.asList(2, 3), requests);
    }
}
