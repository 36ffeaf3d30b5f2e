/*
 * Checks two load paths that fail. An empty index page makes the app also ask for index2 and still
 * fill nine rows. A words page with too few lines makes MainActivity show the load-failure toast
 * and finish.
 */
package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoadFallbackTest extends AppRun {
    @Test
    public void anEmptyIndexFallsBackToTheSecond() throws Exception {
        // The empty body replaces index.txt for this test only.
        serve("index.txt", "");
        MainActivity main = start();
        assertEquals(9, main.titles.size());
        assertTrue(server.requests.contains("/article/index"));
        assertTrue(server.requests.contains("/article/index2"));
    }

    @Test
    public void aShortWordsPageEndsInTheLoadFailure() throws Exception {
        // Only three CRLF-separated lines, one word and two dashes: too short for the loader.
        serve("words.txt", "direct\r\n-\r\n-\r\n");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 600 ms is past the splash delay that AppStartTest pins between 400 and 600 ms, so
        // MainActivity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals("로딩실패\n앱을종료합니다", ShadowToast.getTextOfLatestToast());
    }
}
