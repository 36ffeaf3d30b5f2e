/*
 * Covers the detail screen opened from a row: its title, its four links, the favourite button that
 * writes one FAV row listed under drawer group 1, and how each kind of link is played. A link
 * plays as a video intent on the file, as a video intent on the player page URL, or through
 * WebPlayerActivity with its address put in AppData.sUrl. The last test drives WebPlayerActivity's
 * WebViewClient directly, to check what it loads, what it blocks and when it hands a video on.
 */
package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class DetailPlayTest extends AppRun {
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        main = start();
    }

    /**
     * Clicks a row, follows to the DetailActivity main started, and waits for the links, which
     * arrive asynchronously.
     */
    DetailActivity openRow(int row) throws Exception {
        ListView list = main.findViewById(R.id.listview1);
        list.performItemClick(null, row, 0);
        DetailActivity detail = follow(main, DetailActivity.class);
        waitFor(() -> detail.linkAdapter.getCount() > 0);
        return detail;
    }

    /**
     * Clicks a link, then waits on main's queue of started activities and pops the first intent
     * there, which is where these tests expect it.
     */
    Intent play(DetailActivity detail, int link) throws Exception {
        ((ListView) detail.findViewById(R.id.lstLinks)).performItemClick(null, link, 0);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aRowOpensItsLinksAndTheFavouriteIsSearchedFromTheDrawer() throws Exception {
        DetailActivity detail = openRow(1);
        assertEquals("별의 시간 2회 2026-12-02", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(4, detail.linkAdapter.getCount());
        assertEquals("direct", detail.linkAdapter.getItem(0));

        detail.findViewById(R.id.btnFav).performClick();
        // Two clicks leave exactly one FAV row, holding only the leading name of the title shown
        // above.
        detail.findViewById(R.id.btnFav).performClick();
        assertEquals(List.of("별의 시간"), column(main, "SELECT title FROM FAV"));

        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // The group is expanded first so that getFlatListPosition finds its child; child 0 is the
        // saved favourite, and clicking it runs a search, which sets bSearch.
        drawer.expandGroup(1);
        assertEquals(1, drawer.getExpandableListAdapter().getChildrenCount(1));
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        waitFor(() -> main.titles.size() == 1 && main.titles.get(0).equals("별의 시간"));
        assertTrue(AppData.Instance().bSearch);
    }

    @Test
    public void linksPlayAsTheirSiteAsks() throws Exception {
        DetailActivity detail = openRow(0);
        // Clearing means the waits in play only see intents that the link clicks start.
        shadowOf(main).clearNextStartedActivities();

        Intent direct = play(detail, 0);
        assertEquals(Intent.ACTION_VIEW, direct.getAction());
        assertEquals("video/*", direct.getType());
        assertEquals("http://localhost:18080/raw/video1.mp4", direct.getDataString());

        Intent listed = play(detail, 1);
        assertEquals("http://localhost:18080/raw/player.html?src=tvvod1&play=1", listed.getDataString());
        assertEquals("video/*", listed.getType());

        // An embed link opens the web player instead, with autoplay=1 added to the address.
        Intent embed = play(detail, 2);
        assertEquals(WebPlayerActivity.class.getName(), embed.getComponent().getClassName());
        assertEquals("http://localhost:18080/raw/embed.html?v=emb1&autoplay=1", AppData.Instance().sUrl);

        // The fourth link is relative and is resolved against the server's /raw/ folder.
        Intent relative = play(detail, 3);
        assertEquals(WebPlayerActivity.class.getName(), relative.getComponent().getClassName());
        assertEquals("http://localhost:18080/raw/ep1.html", AppData.Instance().sUrl);

        // The replaced page has one complete "file" entry and one cut short; the first, with
        // {host} filled in, is the one played.
        serve("video1.html", "{\"file\":\"{host}/raw/a.mp4\"} {\"file\":\"{host}/raw/b");
        assertEquals("http://localhost:18080/raw/a.mp4", play(detail, 0).getDataString());
    }

    @Test
    public void webPlayerLoadsTheAddressAsGivenAndHandsVideosOn() throws Exception {
        // The https address is loaded exactly as given, scheme included.
        AppData.Instance().sUrl = "https://localhost:18080/raw/embed.html?v=emb1";
        WebPlayerActivity player = Robolectric.buildActivity(WebPlayerActivity.class).setup().get();
        WebView web = player.findViewById(R.id.wbVideo);
        assertEquals("https://localhost:18080/raw/embed.html?v=emb1", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true keeps the WebView from following this redirect-style address.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:18080/go?to=http://elsewhere/"));
        // With checkActivities(true), a start that no installed activity can take throws, and the
        // player is expected to stay open. Once it is false the video intent goes out and the
        // player finishes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldInterceptRequest(web, "http://localhost:18080/raw/video1.mp4");
        assertFalse(player.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        client.shouldInterceptRequest(web, "http://localhost:18080/raw/video1.mp4");
        Intent video = shadowOf(player).getNextStartedActivity();
        assertEquals("video/*", video.getType());
        assertEquals("http://localhost:18080/raw/video1.mp4", video.getDataString());
        assertTrue(player.isFinishing());
    }
}
