// Stand-in for the phone's TTS engine under Robolectric: English voices, and speaking from speak() until
// the queued text has been said, 50 ms a character, or until stop() or shutdown().
package com.jaldatec.dictate.shadows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

@Implements(value = TextToSpeech.class)
public class ShadowTtsEngine extends ShadowTextToSpeech {

    private static final long MS_PER_CHARACTER = 50;

    private volatile long speakingUntil;

    // The engine reports a successful start to the app's listener, as a phone's engine does.
    @Implementation
    @Override
    protected int initTts() {
        if (getOnInitListener() != null) {
            new Handler(Looper.getMainLooper()).post(() -> getOnInitListener().onInit(TextToSpeech.SUCCESS));
        }
        return TextToSpeech.SUCCESS;
    }

    @Implementation
    @Override
    protected int isLanguageAvailable(Locale loc) {
        if (!loc.getLanguage().equals("en")) {
            return TextToSpeech.LANG_NOT_SUPPORTED;
        }
        return loc.getCountry().isEmpty() ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_COUNTRY_AVAILABLE;
    }

    @Implementation
    @Override
    protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
        long now = System.currentTimeMillis();
        long start = queueMode == TextToSpeech.QUEUE_ADD ? Math.max(now, speakingUntil) : now;
        speakingUntil = start + MS_PER_CHARACTER * text.length();
        return super.speak(text, queueMode, params, utteranceId);
    }

    @Implementation
    @Override
    protected int stop() {
        speakingUntil = 0;
        return super.stop();
    }

    @Implementation
    @Override
    protected void shutdown() {
        speakingUntil = 0;
        super.shutdown();
    }

    @Implementation
    protected boolean isSpeaking() {
        return System.currentTimeMillis() < speakingUntil;
    }
}
