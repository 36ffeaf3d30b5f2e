package example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavik.common.network.data.DataNTPkgAgList;
import com.brilavik.common.network.parser.ParserPkgAgList;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.dorretec.android.share.ShareUtil;

import jp.dorretia.mediba.DorretiaIDSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.time.Duration;

import standin.StandInServer;

/**
 * The SDK parts as a caller uses them (README), no test: against the stand-in server, in
 * Robolectric for the Android classes they need. Prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer("");
        Context context = RuntimeEnvironment.getApplication();
        try {
            ShareUtil.getInstance().setAdViewCode(context, "100", "200", "1", ShareUtil.AdViewType.BANNER, 1,
                    ShareUtil.CODETYPE.CODE_JAVA, isAdInfo -> System.out.println("setAdViewCode: may show an ad = " + isAdInfo));
            // The callback comes through the main looper, so it only prints while idle drives the
            // looper; the second of idling gives the setup's background work time to finish.
            idle(1000);

            RequestNTCommon request = new RequestNTCommon();
            request.setUrl("http://localhost:18080/ad/pkg?publisher=100&media=200");
            request.setParser(new ParserPkgAgList());
            request.setConnectionListener(new OnConnectionListener() {
                @Override
                public void onConnection(Context c, RequestNTCommon.CONNECTION connection, RequestNTCommon r, Message msg) {
                    System.out.println("package list: " + connection + " " + (DataNTPkgAgList) r.getResult());
                }

                @Override
                public void onInternetNotSupport(Context c, RequestNTCommon r, Message msg) {
                }
            });
            // The stream is opened here and passed to process with a main-looper Handler, so
            // onConnection runs during the idle(100) that follows.
            request.process(context, new URL(request.getUrlString()).openStream(), new Handler(Looper.getMainLooper()), false);
            idle(100);

            DorretiaIDSync.Parameters parameters = new DorretiaIDSync.Parameters(context, "example",
                    "Mozilla/5.0 (Linux; Android 15; Pixel 7 Build/AP3A)");
            parameters.setPublishUrl("http://localhost:18080/dsp/publish");
            parameters.setRegistUrl("http://localhost:18080/dsp/notify?ssp=${SSP_USER_ID}&dsp=${DSP_USER_ID}");
            parameters.setSspUid("ssp-example");
            new DorretiaIDSync(parameters).syncDspUid();
            idle(1000);
            // indexOf returns -1 when no request equal to "/dsp/publish" was recorded, and subList
            // then throws, so the sync must reach the server within the idle before this line
            // prints.
            System.out.println("DSP server was sent: " + server.requests.subList(server.requests.indexOf("/dsp/publish"), server.requests.size()));
        } finally {
            server.stop();
        }
    }

    /**
     * Works in 50 ms slices and rounds up: idle(1000) makes 20 rounds, idle(120) makes 3; in each
     * round both the looper clock and real threads move on by 50 ms.
     */
    static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }
}
