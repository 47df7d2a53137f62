// Stand-in for iFlytek's SpeechRecognizer, a cloud speech service with the microphone, which is
// not to be had here. It keeps the parameters and the listener; the service's side (the host)
// finds the recognizer through getRecognizer() and raises the events through getListener().
package com.iflytek.cloud;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    // Returned by startListening while a session is already running.
    public static final int ERROR_BUSY = 1;

    private static SpeechRecognizer recognizer;
    private final Map<String, String> parameters = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        recognizer = new SpeechRecognizer();
        initListener.onInit(0);
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    public void setParameter(String key, String value) {
        parameters.put(key, value);
    }

    public String getParameter(String key) {
        return parameters.get(key);
    }

    public RecognizerListener getListener() {
        return listener;
    }

    public int startListening(RecognizerListener listener) {
        if (listening) {
            return ERROR_BUSY;
        }
        this.listener = listener;
        listening = true;
        listener.onBeginOfSpeech();
        return 0;
    }

    public void stopListening() {
        listening = false;
        listener.onEndOfSpeech();
    }

    public boolean isListening() {
        return listening;
    }
}
