/*
 * Exercises browsing on the main screen: paging with the next and previous buttons, choosing a
 * genre from the drawer, searching from the toolbar SearchView or its suggestion list, reloading
 * from the menu, and the thumbnail URL kept for each row. Each test starts from a freshly started
 * MainActivity. Loading ends asynchronously, so the tests poll main.titles through waitFor until
 * it matches and do not read it at once.
 */
package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class BrowseTest extends AppRun {
    MainActivity main;

    @Before
    public void startApp() throws Exception {
        main = start();
    }

    /**
     * Waits until titles equals exactly these titles in this order; a list that only contains them
     * does not match.
     */
    void showsTitles(String... titles) throws InterruptedException {
        waitFor(() -> main.titles.equals(Arrays.asList(titles)));
    }

    @Test
    public void pagesStopAtTheLastAndTheFirst() throws Exception {
        // Page 0 has nine rows and page 1 two. A second next stays on page 1 with a toast, so
        // nCurPage stays 1; prev works the same way at page 0.
        main.findViewById(R.id.btnNext).performClick();
        showsTitles("바람의 길", "첫 눈");
        main.findViewById(R.id.btnNext).performClick();
        assertEquals("마지막 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppData.Instance().nCurPage);

        main.findViewById(R.id.btnPrev).performClick();
        // Only the size is awaited here, as the first page's contents are checked in AppStartTest.
        waitFor(() -> main.titles.size() == 9);
        main.findViewById(R.id.btnPrev).performClick();
        assertEquals("첫 페이지 입니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppData.Instance().nCurPage);
    }

    @Test
    public void aGenreFromTheDrawer() throws Exception {
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // getPackedPositionForChild(0, 1) packs group 0, child 1, and getFlatListPosition turns
        // that into the row index performItemClick takes.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        showsTitles("Running Man", "주말 노래방");
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 2)), 0);
        showsTitles("오늘의 지구");
    }

    @Test
    public void searchMatchesAcrossCaseAndSpacesAndBySuggestion() throws Exception {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Upper case, an extra space and a colon still find "Running Man", so the search is
        // expected to ignore case and spacing.
        search.setQuery("MAN 특집:여름", true);
        showsTitles("Running Man");

        SearchView.SearchAutoComplete box = search.findViewById(R.id.search_src_text);
        // This ListView exists only to carry an ArrayAdapter over dataArr, so the suggestion box's
        // own click listener can be called with a real position; indexOf needs the title to be in
        // dataArr.
        ListView suggestions = new ListView(main);
        suggestions.setAdapter(new android.widget.ArrayAdapter<>(main, android.R.layout.simple_list_item_1, AppData.Instance().dataArr));
        AdapterView.OnItemClickListener pick = box.getOnItemClickListener();
        pick.onItemClick(suggestions, null, AppData.Instance().dataArr.indexOf("오늘의 지구"), 0);
        showsTitles("오늘의 지구");
    }

    @Test
    public void refreshFromTheMenuReloadsTheList() throws Exception {
        // sUrl is set before the player is built so that its page is in place; pages then counts
        // every request so far, and the subList calls look only at those the reload makes.
        AppData.Instance().sUrl = "http://localhost:18080/raw/ep1.html";
        Robolectric.buildActivity(WebPlayerActivity.class).setup();
        int pages = server.requests.size();
        shadowOf(main).clickMenuItem(R.id.action_getlist);
        // The click empties the list at once, before the new pages arrive.
        assertEquals(0, main.videoListAdapter.getCount());
        waitFor(() -> main.titles.size() == 9);
        assertTrue(server.requests.subList(pages, server.requests.size()).contains("/article/index"));
        assertTrue(server.requests.subList(pages, server.requests.size()).contains("/article/drama"));
    }

    @Test
    public void aRowsThumbnailIsItsOwnUrl() throws Exception {
        // Rows 0 and 1 get their own thumbnail URLs and row 1 loses its listArg. Prev on the first
        // page redraws the list from listModSJ. Row 1 must still show b.png, and row 2 an empty
        // string.
        AppData.Instance().listModSJ.get(0).thumbUrl = "http://localhost:18080/raw/a.png";
        AppData.Instance().listModSJ.get(1).thumbUrl = "http://localhost:18080/raw/b.png";
        AppData.Instance().listModSJ.get(1).listArg.clear();
        main.findViewById(R.id.btnPrev).performClick();
        waitFor(() -> main.thumbUrls.contains("http://localhost:18080/raw/a.png"));
        assertEquals(Arrays.asList("http://localhost:18080/raw/a.png", "http://localhost:18080/raw/b.png", ""), main.thumbUrls.subList(0, 3));
    }
}
