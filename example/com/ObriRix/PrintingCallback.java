/*
 * Prints each event as one line of text, the event name followed by its argument if any, and
 * appends the same line to events in arrival order. A test can then compare the whole sequence in
 * one assertEquals; a buffer of bytes 1 and 2 becomes "onBufferReceived [1, 2]".
 */
package com.ObriRix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the Callback that Unity hands in: prints each event it receives and keeps it in events.
 */
public class PrintingCallback implements Callback {
    /**
     * Never cleared, so it holds every event since this callback was created.
     */
    public final List<String> events = new ArrayList<String>();

    private void event(String line) {
        System.out.println(line);
        events.add(line);
    }

    public void onReadyForSpeech(String languageName) { event("onReadyForSpeech " + languageName); }
    public void onBeginningOfSpeech() { event("onBeginningOfSpeech"); }
    public void onRmsChanged(float rmsdB) { event("onRmsChanged " + rmsdB); }
    public void onBufferReceived(byte[] buffer) { event("onBufferReceived " + Arrays.toString(buffer)); }
    public void onEndOfSpeech() { event("onEndOfSpeech"); }
    public void onError(int error) { event("onError " + error); }
    public void onResults(String result) { event("onResults " + result); }
    public void onPartialResults() { event("onPartialResults"); }
}
