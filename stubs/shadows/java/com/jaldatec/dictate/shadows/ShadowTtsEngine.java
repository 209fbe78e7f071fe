// Stand-in for the phone's TTS engine under Robolectric: English voices, and speaking from speak() until stop().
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

    private volatile boolean speaking;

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
        speaking = true;
        return super.speak(text, queueMode, params, utteranceId);
    }

    @Implementation
    @Override
    protected int stop() {
        speaking = false;
        return super.stop();
    }

    @Implementation
    protected boolean isSpeaking() {
        return speaking;
    }
}
