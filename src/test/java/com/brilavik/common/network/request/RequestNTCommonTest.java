/*
 * Robolectric tests for RequestNTCommon's process step and for ParserPkgAgList. The process helper
 * builds a request, optionally attaches the package-list parser, and records each CONNECTION kind
 * its listener reports into heard. It then runs process with a main-looper Handler and idles that
 * looper, so the reported message is delivered before the assertions. JUnit creates a new instance
 * for each test method, so heard holds only that test's calls, in order. The tests cover a full
 * package-list parse, a long field beyond int range, and the outcome kind for several bodies.
 */
package com.brilavik.common.network.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavik.common.network.data.DataAD;
import com.brilavik.common.network.data.DataNTPkgAgList;
import com.brilavik.common.network.data.DataSection;
import com.brilavik.common.network.parser.ParserPkgAgList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestNTCommonTest {
    final List<RequestNTCommon.CONNECTION> heard = new ArrayList<>();

    RequestNTCommon process(InputStream body, boolean withParser) {
        RequestNTCommon request = new RequestNTCommon();
        if (withParser) request.setParser(new ParserPkgAgList());
        request.setConnectionListener(new OnConnectionListener() {
            @Override
            public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon r, Message msg) {
                heard.add(connection);
            }

            @Override
            public void onInternetNotSupport(Context context, RequestNTCommon r, Message msg) {
            }
        });
        request.process(RuntimeEnvironment.getApplication(), body, new Handler(Looper.getMainLooper()), false);
        // Messages posted to the main-looper handler are delivered only when the looper is idled;
        // the assertions depend on this call.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    static InputStream text(String body) {
        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aPackageListIsParsedAndHeardOnTheHandler() throws Exception {
        // The path is resolved from the working directory, and the asserted values are the ones
        // that file holds.
        RequestNTCommon request = process(new FileInputStream("stubs/standin/pkg.json"), true);
        assertEquals(List.of(RequestNTCommon.CONNECTION.NETWORK_SUCCESS), heard);

        DataNTPkgAgList list = (DataNTPkgAgList) request.getResult();
        assertEquals("1", list.getVersion());
        assertEquals("2", list.getSection_count());
        assertEquals(2, list.getListSection().size());
        DataSection first = list.getListSection().get(0);
        assertEquals("100", first.getPublisher_no());
        assertEquals(2, first.getListAD().size());
        DataAD ad = first.getListAD().get(0);
        assertEquals("7", ad.getAd_group_no());
        assertEquals("com.example.a,com.example.b", ad.getPkg_target_list());
        assertEquals("com.example.c", first.getListAD().get(1).getPkg_filter_list());
        // A section without ads gives an empty list, not null.
        assertEquals(0, list.getListSection().get(1).getListAD().size());
    }

    @Test
    public void aLongFieldKeepsItsWholeValue() throws Exception {
        // The anonymous subclass lets the test call getLong directly.
        var parser = new ParserPkgAgList() {
            long period(String json) throws Exception {
                return getLong(new JSONObject(json), "period");
            }
        };
        // 86400000000 is above Integer.MAX_VALUE (2147483647), so this check fails if the value
        // passes through an int.
        assertEquals(86400000000L, parser.period("{\"period\": 86400000000}"));
    }

    @Test
    public void failuresAreHeardByKind() {
        // A JSON object without the expected fields still yields a result, with the raw body kept
        // as package_info; it is reported as NETWORK_DATA_NULL.
        RequestNTCommon request = process(text("{\"other\":1}"), true);
        assertEquals("{\"other\":1}", ((DataNTPkgAgList) request.getResult()).getPackage_info());
        process(text("not json"), true);
        process(null, true);
        process(text("{}"), false);
        // The order follows the four calls: unexpected object, unparsable text, null stream, and
        // no parser.
        assertEquals(List.of(RequestNTCommon.CONNECTION.NETWORK_DATA_NULL, RequestNTCommon.CONNECTION.NETWORK_FAIL,
                RequestNTCommon.CONNECTION.SERVER_FAIL, RequestNTCommon.CONNECTION.CODE_ERROR), heard);
    }
}
