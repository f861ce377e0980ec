// Stand-in for the Baidu TTS SDK's speech synthesizer (the SDK and its voice models cannot be had
// here). It makes no sound: each text given to speak() goes through the listener's callbacks in the
// order the SDK reports them, on the main thread. The text's UTF-8 bytes stand for the audio data.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE = "HIGH_SPEED_SYNTHESIZE";

    /** speak() before initTts(). */
    static final int ERROR_NOT_INIT = -1;

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode mode;
    private int nextId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int initTts(TtsMode mode) {
        this.mode = mode;
        return 0;
    }

    /** Returns 0, or ERROR_NOT_INIT (also reported to onError) before initTts. */
    public int speak(final String text) {
        final String id = String.valueOf(nextId++);
        final SpeechSynthesizerListener l = listener;
        if (l == null) {
            return mode == null ? ERROR_NOT_INIT : 0;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mode == null) {
                    l.onError(id, new SpeechError(ERROR_NOT_INIT, "tts not initialised"));
                    return;
                }
                byte[] audio = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                l.onSynthesizeStart(id);
                l.onSynthesizeDataArrived(id, audio, text.length());
                l.onSynthesizeFinish(id);
                l.onSpeechStart(id);
                l.onSpeechProgressChanged(id, text.length());
                l.onSpeechFinish(id);
            }
        });
        return mode == null ? ERROR_NOT_INIT : 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public void release() {
        stop();
        listener = null;
        mode = null;
    }
}
