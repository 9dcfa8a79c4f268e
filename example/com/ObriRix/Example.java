package com.ObriRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

/**
 * The example start: plays Unity's part under Robolectric. -Dlang gives the language code (none:
 * the default language), -Dphrases the recognized phrases, separated by commas.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** Registers a speech recognition service on the device, as one that has it. */
    static void addRecognitionService(PackageManager packageManager) {
        ShadowPackageManager shadow = shadowOf(packageManager);
        ComponentName service = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadow.addServiceIfNotPresent(service);
        shadow.addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    /** The recognizer's results: the given texts as hypotheses, best first. */
    static Bundle hypotheses(String... texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(texts)));
        return bundle;
    }

    @Test
    public void run() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        addRecognitionService(UnityPlayer.currentActivity.getPackageManager());
        Plugin plugin = Plugin.getInstance();
        plugin.setCallback(new PrintingCallback());
        System.out.println("isRecognitionAvailable " + plugin.isRecognitionAvailable());

        String lang = System.getProperty("lang", "");
        if (lang.isEmpty()) {
            plugin.SpeechToTextForDefault();
        } else {
            plugin.SpeechToTextForLanguageCode(lang);
        }
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnResults(hypotheses(System.getProperty("phrases", "").split(",")));
    }
}
