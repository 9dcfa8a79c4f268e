/*
 * Receives speech-recognition events forwarded by Plugin's listener; results arrive as one string,
 * and partial results carry no data.
 */
package com.ObriRix;

public interface Callback {
    void onReadyForSpeech(String languageName);
    void onBeginningOfSpeech();
    void onRmsChanged(float rmsdB);
    void onBufferReceived(byte[] buffer);
    void onEndOfSpeech();
    void onError(int error);
    void onResults(String result);
    void onPartialResults();
}
