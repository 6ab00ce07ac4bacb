package com.zalvovan.talk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TalkProhibitedWordsTest {
    /**
     * The bundled lists: en holds "hell", ko holds "바보". English masks whole words only, in any
     * case; Korean masks a listed word inside a longer one too.
     */
    @Test
    public void englishMasksWholeWordsKoreanMasksInside() {
        GameServer.start();
        ActivityManager.getInstance().setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        Locale locale = Locale.getDefault();
        try {
            TalkProhibitedWords prohibitedWords = new TalkProhibitedWords();

            Locale.setDefault(Locale.ENGLISH);
            assertEquals("Hello ****, ****!", prohibitedWords.convert("Hello hell, HELL!", "en"));
            // A message's own language picks the list, whatever the device's.
            assertEquals("**야 **", prohibitedWords.convert("바보야 바보", "ko"));

            Locale.setDefault(Locale.KOREAN);
            assertEquals("**야 **", prohibitedWords.convert("바보야 바보", "ko"));
        } finally {
            Locale.setDefault(locale);
            // The native matcher is one per process: leave it on the English list the app uses.
            new TalkProhibitedWords().convert("-", "en");
        }
    }
}
