/*
 * Tests the activity's voice input and its PCM-to-MP3 conversion against the iFlytek stubs. The
 * test plays the speech service: it takes the listener the activity passed to the stub recognizer
 * and calls its callbacks directly, then checks the messages the activity reports. params reads
 * back the parameters the activity set on the most recently created recognizer, and assertFrames
 * walks an MP3 header by header to check its frame sizes and length.
 */
package com.lanriren.union;

import android.os.Environment;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

public class VoiceTest extends ActivityCase {
    /**
     * getRecognizer() is evaluated once, when the method reference is built, so a recognizer must
     * already exist. A key that was never set joins as the text "null".
     */
    static String params(String keys) {
        return Arrays.stream(keys.split(" ")).map(SpeechRecognizer.getRecognizer()::getParameter)
                .collect(Collectors.joining(" "));
    }

    static RecognizerResult ws(String word) {
        // The word is inserted into the JSON unescaped, so it must not contain quotes or
        // backslashes.
        return new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"" + word + "\"}]}]}");
    }

    @Test
    public void voiceInputSetsParamsAndSendsEvents() {
        activity.SetVoiceInputTime(5000);
        activity.SetVoiceInputBOSTime(4000);
        activity.SetVoiceInputVADEnable(false);
        activity.StartVoiceMessage("onText", "onErr", "onFail");
        // With no stored preferences, the 4000 given to SetVoiceInputBOSTime appears as both
        // vad_bos and vad_eos. The audio path is the voice PCM under the app's external data
        // directory.
        assertEquals("zh_cn mandarin 5000 4000 4000 false " + Environment.getExternalStorageDirectory()
                + "/Android/data/" + activity.getPackageName() + "/voice/wavaudio.pcm",
                params("language accent speech_timeout vad_bos vad_eos vad_enable asr_audio_path"));
        SpeechRecognizer recognizer = SpeechRecognizer.getRecognizer();
        RecognizerListener listener = recognizer.getListener();
        // The stub is still listening, so startListening returns ERROR_BUSY, and the activity
        // reports it as VoiceInputFaile under the third callback name.
        activity.StartVoiceMessage("onText", "onErr", "onFail");
        assertEquals("callback=onFail,听写失败,错误码：" + SpeechRecognizer.ERROR_BUSY, last("VoiceInputFaile"));
        listener.onError(new SpeechError(10118, "no speech"));
        assertEquals("callback=onErr,msg=no speech", last("VoiceInputError"));
        // A result that is not last adds no message. The final one reports every partial text
        // joined, so "hello " plus "world" gives "hello world".
        listener.onResult(ws("hello "), false);
        assertNull(last("VoiceInputResult"));
        listener.onResult(ws("world"), true);
        assertEquals("callback=onText,recognizeText=hello world", last("VoiceInputResult"));
        activity.StopVoiceMessage();
        // The stub's stopListening raises onEndOfSpeech on every call, yet only one empty
        // VoiceInputEnd may appear, so a second stop must send nothing.
        activity.StopVoiceMessage();
        assertFalse(recognizer.isListening());
        assertEquals(Arrays.asList(""), sent("VoiceInputEnd"));
        activity.StartVoiceMessage("next", "onErr", "onFail");
        // The listener captured at the first start still reports the callback name given to the
        // latest StartVoiceMessage.
        listener.onResult(ws("ok"), true);
        assertEquals("callback=next,recognizeText=ok", last("VoiceInputResult"));
    }

    @Test
    public void storedPreferencesChooseLanguageAndBosTimeout() {
        // commit() writes synchronously, so the start below already sees the stored values.
        activity.getSharedPreferences("com.iflytek.setting", 0).edit()
                .putString("iat_language_preference", "en_us").putString("iat_vadbos_preference", "2500").commit();
        activity.SetVoiceInputBOSTime(4000);
        activity.StartVoiceMessage("a", "b", "c");
        // The stored vad_bos of 2500 overrides the 4000, which goes only to vad_eos. With en_us
        // stored as the language, no accent is set.
        assertEquals("en_us null 2500 4000", params("language accent vad_bos vad_eos"));
    }

    /** Checks that the MP3 is whole MPEG 2.5 layer III frames of this size (plus the padding bit), a second or more. */
    static void assertFrames(File file, int frameSize, int sampleRate) throws Exception {
        byte[] mp3 = Files.readAllBytes(file.toPath());
        int at = 0, frames = 0;
        // Each step adds the frame size plus the padding bit, which is bit 1 of the third header
        // byte.
        for (; at < mp3.length; at += frameSize + (mp3[at + 2] >> 1 & 1), frames++) {
            // 0xFFE3 is the frame sync with MPEG 2.5, layer III and no CRC.
            assertEquals(0xFFE3, (mp3[at] & 0xFF) << 8 | mp3[at + 1] & 0xFF);
        }
        // The frames must end exactly at the end of the file, with no partial frame or trailing
        // bytes.
        assertEquals(mp3.length, at);
        // A layer III frame at this version holds 576 samples, so this asks for more than one
        // second of audio. At 8000 Hz that means at least 14 frames.
        assertTrue(frames * 576 > sampleRate);
    }

    @Test
    public void pcm2mp3WritesWholeMpegFrames() throws Exception {
        byte[] pcm = new byte[16000];
        // The 16000 bytes hold 8000 signed 16-bit samples of a sine wave with amplitude 8000,
        // written little-endian, low byte first.
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(i * 0.3));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        File src = new File(activity.getCacheDir(), "a.pcm"), dst = new File(activity.getCacheDir(), "a.mp3");
        Files.write(src.toPath(), pcm);
        // At 16 kbit/s and 11025 Hz a frame is 72 × 16000 / 11025 = 104.5 bytes, so it is 104
        // without padding. More than one second needs at least 20 frames, since 20 × 576 = 11520.
        activity.pcm2mp3(src.getPath(), dst.getPath());
        // 16 kbit/s at 11025 Hz: 104 bytes a frame
        assertFrames(dst, 104, 11025);

        File adv = new File(activity.getCacheDir(), "adv.mp3");
        activity.pcm2mp3Adv(src.getPath(), adv.getPath(), "1", "8000", "16", "3", "0");
        // At 8000 Hz, 16 kbit/s gives 72 × 16000 / 8000 = 144 bytes a frame.
        assertFrames(adv, 144, 8000);
        // The input file does not exist, so the conversion must not create the output file.
        activity.pcm2mp3Adv(new File(activity.getCacheDir(), "none.pcm").getPath(), new File(activity.getCacheDir(), "b.mp3").getPath(),
                "1", "8000", "16", "3", "0");
        assertFalse(new File(activity.getCacheDir(), "b.mp3").exists());
    }
}
