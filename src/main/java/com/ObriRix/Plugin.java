/*
 * Connects Android's SpeechRecognizer to a Unity host and forwards recognition events to a single
 * registered Callback. getInstance creates the singleton together with the shared listener, and
 * setCallback stores the receiver of the forwarded events. Each start method builds a fresh
 * recognize intent and creates the recognizer on first use from Unity's activity, then begins
 * listening. StopSpeech and CancelSpeech act on whichever recognizer a start call created. All
 * recognizer, listener, callback and language state is static and shared across calls.
 */
package com.ObriRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Plugin {
    /**
     * Created by the first start call and reused by every later start, stop and cancel.
     */
    private static SpeechRecognizer mSpeechRecognizer;
    private static MyRecognitionListener mRecognitionListener;
    private static Callback mCallback;
    private static Intent intent;

    private static final String TAG = "UnitySpeech";
    /**
     * Maps the app's short codes to recognizer language tags, e.g. "jp" gives "ja-JP" and "zh-TW"
     * gives "cmn-Hant-TW".
     */
    private static final Map<String,String> InputLanguage = new HashMap<String,String>();
    static{
        InputLanguage.put("en","en-US");
        InputLanguage.put("zh-CN", "cmn-Hans-CN");
        InputLanguage.put("zh-TW", "cmn-Hant-TW");
        InputLanguage.put("jp", "ja-JP");
        InputLanguage.put("ko", "ko-KR");
        InputLanguage.put("ru", "ru-RU");
        InputLanguage.put("fr", "fr-FR");
        InputLanguage.put("es", "es-ES");
        InputLanguage.put("de", "de-DE");
        InputLanguage.put("pt", "pt-PT");
        InputLanguage.put("it", "it-IT");
        InputLanguage.put("vi", "vi-VN");
        InputLanguage.put("th", "th-TH");

    }

    /**
     * Uses the same keys as InputLanguage but maps them to plain language codes, which only build
     * the display name; both Chinese keys map to "zh".
     */
    private static final Map<String,String> InputLanguageName = new HashMap<String,String>();

    static {
        InputLanguageName.put("en", "en");
        InputLanguageName.put("zh-CN", "zh");
        InputLanguageName.put("zh-TW", "zh");
        InputLanguageName.put("jp", "ja");
        InputLanguageName.put("ko", "ko");
        InputLanguageName.put("ru", "ru");
        InputLanguageName.put("fr", "fr");
        InputLanguageName.put("es", "es");
        InputLanguageName.put("de", "de");
        InputLanguageName.put("pt", "pt");
        InputLanguageName.put("it", "it");
        InputLanguageName.put("vi", "vi");
        InputLanguageName.put("th", "th");
    }

    /**
     * Display name of the language being listened for, which onReadyForSpeech reports; empty
     * before any start.
     */
    private static String CurrentLanguageName = "";
    private Activity mActivity = null;

    // Unity exposes its running activity through a static field on UnityPlayer
    private Activity getActivity(){
        // The activity is cached after a successful lookup. If the lookup fails, the exception is
        // swallowed, the field stays null, and the lookup runs again on the next call.
        if (this.mActivity == null){
            try {
                Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
                Field activityField = unityPlayerClass.getDeclaredField("currentActivity");
                this.mActivity = (Activity) activityField.get(unityPlayerClass);
           } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException ignored){

           }
        }
        return this.mActivity;
    }

    private static Plugin instance = null;
    /**
     * The listener is created alongside the instance, so a recognizer made later through this
     * instance gets that listener attached.
     */
    public static Plugin getInstance() {
        if (instance ==null){
            instance = new Plugin();
            mRecognitionListener = new MyRecognitionListener();
        }
        return instance;
    }

    /**
     * Stored statically because the listener reads it directly, so it must be set before any
     * recognition event arrives.
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isRecognitionAvailable() {
        // Queries availability against the application context of the Unity activity.
        return SpeechRecognizer.isRecognitionAvailable(getActivity().getApplicationContext());
    }

    public void SpeechToTextForDefault()
    {
        // Each call replaces the shared intent with a new one.
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());
        // The listener never reads this extra. For an en_US default locale it holds "English
        // (United States)", while CurrentLanguageName gets just "English".
        intent.putExtra("LanguageName",Locale.getDefault().getDisplayName());
        CurrentLanguageName = Locale.getDefault().getDisplayLanguage();

        // The listener is attached only when the recognizer is first created.
        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        }
        mSpeechRecognizer.startListening(intent);
    }

    public void SpeechToTextForLanguageCode(String LangCode)
    {

        // For "zh-TW" the tag becomes "cmn-Hant-TW" and the language "zh", so in an English
        // default locale the display name is "Chinese".
        String languageTag = InputLanguage.get(LangCode);
        String language = InputLanguageName.get(LangCode);
        CurrentLanguageName = new Locale(language).getDisplayName();

        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag);


        if (mSpeechRecognizer == null) {
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getActivity());
            mSpeechRecognizer.setRecognitionListener(mRecognitionListener);
        }
        mSpeechRecognizer.startListening(intent);
    }

    public void StopSpeech()
    {
        // Ends listening on the recognizer from an earlier start; results may still be delivered,
        // whereas CancelSpeech discards them.
        mSpeechRecognizer.stopListening();
    }

    public void CancelSpeech()
    {
        mSpeechRecognizer.cancel();
    }

    /**
     * Static nested class, so it reaches Plugin's static callback and language name and passes
     * each event straight through.
     */
    public static class MyRecognitionListener implements RecognitionListener {
        @Override
        public void onReadyForSpeech(Bundle params) {
            // Reports the name set by the most recent start call.
            mCallback.onReadyForSpeech(CurrentLanguageName);
        }

        @Override
        public void onBeginningOfSpeech() {
            mCallback.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            mCallback.onRmsChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            mCallback.onBufferReceived(buffer);
        }

        @Override
        public void onEndOfSpeech() {
            mCallback.onEndOfSpeech();
        }

        @Override
        public void onError(int error) {
            mCallback.onError(error);
        }

        @Override
        public void onResults(Bundle results) {
            // The recognizer orders hypotheses by descending confidence; only the first is
            // forwarded.
            ArrayList<String> hypotheses = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            mCallback.onResults(hypotheses.get(0));
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            // The partial-results bundle is dropped; the callback gets only a notification.
            mCallback.onPartialResults();
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    }
}
