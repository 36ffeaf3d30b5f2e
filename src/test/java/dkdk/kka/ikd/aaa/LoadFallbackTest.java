package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import standin.StandInServer;

public class LoadFallbackTest extends AppRun {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /** The stand-in's files, with one of them replaced. */
    void serve(String name, String text) throws Exception {
        server.stop();
        for (File f : new File("stubs/standin").listFiles()) {
            Files.copy(f.toPath(), folder.getRoot().toPath().resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        Files.writeString(folder.getRoot().toPath().resolve(name), text);
        server = new StandInServer(folder.getRoot().toPath(), "tvcatalogpages");
    }

    @Test
    public void anEmptyIndexFallsBackToTheSecond() throws Exception {
        serve("index.txt", "");
        MainActivity main = start();
        assertEquals(9, main.titles.size());
        assertTrue(server.requests.contains("/article/index"));
        assertTrue(server.requests.contains("/article/index2"));
    }

    @Test
    public void aShortWordsPageEndsInTheLoadFailure() throws Exception {
        serve("words.txt", "direct\r\n-\r\n-\r\n");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        MainActivity main = follow(splash, MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals("로딩실패\n앱을종료합니다", ShadowToast.getTextOfLatestToast());
    }
}
