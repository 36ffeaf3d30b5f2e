/*
 * Checks DorretiaIDSync.syncDspUid against the local HTTP server. With no stored ID and no outside
 * ID, it publishes a new ID, stores it and sends it in a notify call. A stored ID is only sent in
 * a notify call, and an outside ID is only stored. ConfigFile, opened with the same app ID and
 * device model, reads and writes the stored value under "dspuid".
 */
package jp.dorretia.mediba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DorretiaIDSyncTest {
    final Context context = RuntimeEnvironment.getApplication();
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server serves the stubs/standin folder and records each request's path and query, in
        // order.
        server = new StandInServer(Path.of("stubs/standin"), "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The register URL carries the ${SSP_USER_ID} and ${DSP_USER_ID} placeholders, which the
     * assertions expect to be filled with ssp7 and the ID. Requests may finish after this returns,
     * so callers poll.
     */
    void sync(String outsideId) {
        DorretiaIDSync.Parameters parameters = new DorretiaIDSync.Parameters(context, "app1",
                "Mozilla/5.0 (Linux; U; Android 4.0; SC-02C Build/IML74K)");
        parameters.setPublishUrl("http://localhost:18080/dsp/publish");
        parameters.setRegistUrl("http://localhost:18080/dsp/notify?ssp=${SSP_USER_ID}&dsp=${DSP_USER_ID}");
        parameters.setSspUid("ssp7");
        parameters.setDspUid(outsideId);
        new DorretiaIDSync(parameters).syncDspUid();
    }

    /**
     * Opens the same file as the sync and gives an empty string when nothing is stored.
     */
    String stored() {
        ConfigFile file = new ConfigFile(context);
        file.init("app1", "SC-02C");
        file.load();
        return file.getValues().getOrDefault("dspuid", "");
    }

    /**
     * Polls up to 300 times, 10 ms apart (about 3 s), then asserts once more so a timeout fails
     * the test.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aNewIdIsPublishedStoredAndNotified() throws Exception {
        sync("");
        waitFor(() -> server.requests.size() == 2);
        assertEquals("/dsp/publish", server.requests.get(0));
        // The notified ID equals the stored one, so the published ID is what got stored.
        assertEquals("/dsp/notify?ssp=ssp7&dsp=" + stored(), server.requests.get(1));
    }

    @Test
    public void aStoredIdIsOnlyNotifiedAndAnOutsideIdOnlyStored() throws Exception {
        ConfigFile file = new ConfigFile(context);
        file.init("app1", "SC-02C");
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        values.put("dspuid", "kept1");
        file.save(values);

        sync("");
        // A stored ID skips the publish call, so the notify call is the only request.
        waitFor(() -> server.requests.size() == 1);
        assertEquals("/dsp/notify?ssp=ssp7&dsp=kept1", server.requests.get(0));

        sync("outside2");
        waitFor(() -> stored().equals("outside2"));
        // The 200 ms pause lets any late request arrive; the count stays 1, so an outside ID makes
        // no request.
        Thread.sleep(200);
        assertEquals(1, server.requests.size());
    }
}
