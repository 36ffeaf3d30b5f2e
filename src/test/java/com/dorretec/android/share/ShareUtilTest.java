/*
 * Robolectric tests for ShareUtil against a server built from the files under stubs/standin, which
 * records each request path in requests. setUp clears the private static mShareInstance by
 * reflection, so each test gets a fresh ShareUtil singleton, and tearDown stops the server.
 * Asynchronous results arrive through callbacks into an AtomicReference, which await waits on by
 * repeatedly advancing the main looper and sleeping. The tests cover ad view codes with the
 * package-list fetch, the advertising id, device strings, and time and flag helpers.
 */
package com.dorretec.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
    final Context context = RuntimeEnvironment.getApplication();
    StandInServer server;
    ShareUtil share;

    @Before
    public void setUp() throws Exception {
        Field instance = ShareUtil.class.getDeclaredField("mShareInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        share = ShareUtil.getInstance();
        server = new StandInServer(Path.of("stubs/standin"), "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static <T> T await(AtomicReference<T> result) throws InterruptedException {
        // Runs up to 500 rounds before the null check fails the test. Each round idles the main
        // looper for 10 ms of looper time, which delivers main-thread posts, and sleeps 10 ms of
        // real time, which gives other threads time to run.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertNotNull(result.get());
        return result.get();
    }

    boolean adViewCode() throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Every call passes the same arguments, so a second call in the same test finds the values
        // stored by the first.
        share.setAdViewCode(context, "100", "200", "1", ShareUtil.AdViewType.BANNER, 1, ShareUtil.CODETYPE.CODE_JAVA, result::set);
        return await(result);
    }

    long pkgRequests() {
        return server.requests.stream().filter(r -> r.startsWith("/ad/pkg?")).count();
    }

    @Test
    public void adViewCodeKeepsTheServersIntervalAndPackageListPeriod() throws Exception {
        long before = System.currentTimeMillis();
        assertTrue(adViewCode());
        assertEquals("600000", Track.getInstance().getPreferences(context, "conf_period"));
        assertEquals("60", Track.getInstance().getInterval(context, "100", "200", "1", 1, "java"));
        assertEquals(1, pkgRequests());
        // The stored due time is a millisecond timestamp at least conf_period, 600000 ms or 10
        // minutes, after the first call.
        long due = Long.parseLong(Track.getInstance().getPreferences(context, "pkg_target_period100200"));
        assertTrue(due >= before + 600000);

        // A repeat call within that period reports false and makes no new package-list request, so
        // the count stays at 1.
        assertFalse(adViewCode());
        assertEquals(1, pkgRequests());
    }

    @Test
    public void advertisingIdIsReportedAndStored() throws Exception {
        AtomicReference<String> id = new AtomicReference<>();
        share.getAdvertisingIdForResult(new Handler(Looper.getMainLooper()), context, id::set);
        assertFalse(await(id).isEmpty());
        // getAdid returns the stored id with "&d_adid=" in front of it.
        assertEquals("&d_adid=" + id.get(), share.getAdid(context));
    }

    @Test
    public void deviceValues() {
        assertEquals(Build.MODEL, share.getDeviceInfo(context, "model"));
        // An unknown key gives an empty string.
        assertEquals("", share.getDeviceInfo(context, "colour"));
        // Spaces are removed from the model only. For example, model "A B" with release "9" gives
        // "AB 9 " followed by the fixed suffix.
        assertEquals(Build.MODEL.replace(" ", "") + " " + Build.VERSION.RELEASE + " Android MezzoSDKVer=2.0", share.getDeviceHeader());
    }

    @Test
    public void timesAndFlags() {
        // "01:30:00" is 1*3600 + 30*60 + 0 = 5400, while blank or non-time text gives -1.
        assertEquals(5400, share.getHHtoSec("01:30:00"));
        assertEquals(-1, share.getHHtoSec("  "));
        assertEquals(-1, share.getHHtoSec("soon"));
        assertEquals("0", share.getIsGPS(context));
        // Saving "1" under that key and name changes getIsGPS from its default "0" to "1".
        share.savePreferences(context, "Loaction", "Loaction", "1");
        assertEquals("1", share.getIsGPS(context));
    }
}
