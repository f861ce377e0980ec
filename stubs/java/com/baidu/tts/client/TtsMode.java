// Stand-in for the Baidu TTS SDK's engine mode (the SDK cannot be had here).
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, MIX
}
