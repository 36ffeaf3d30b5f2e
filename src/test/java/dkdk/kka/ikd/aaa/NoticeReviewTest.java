/*
 * Checks the notice screen's OK and back buttons, the notice that closes itself once loading ends,
 * the drawer's share and store entries, and the review prompt. The OK button opens the notice link
 * while bNotimode is false and only closes the screen once it is true. The review test writes a
 * GINFO row dated three days back before start, so MainActivity asks for a review. Accepting it
 * opens the store page and sets review to "true".
 */
package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

public class NoticeReviewTest extends AppRun {
    @Test
    public void noticeOkOpensItsLinkOrOnlyClosesAndBackShowsItsMessage() throws Exception {
        MainActivity main = start();
        NoticeActivity notice = follow(main, NoticeActivity.class);
        notice.findViewById(R.id.btnOkNoti).performClick();
        // OK opens the notice page in a viewer, and the notice stays open behind it.
        assertEquals("http://localhost:18080/raw/notice.html", nextStarted(notice, Intent.ACTION_VIEW).getDataString());
        assertFalse(notice.isFinishing());

        // Back does not close the notice; it shows the waiting message, which findText finds in
        // the decor view.
        notice.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isFinishing());
        assertNotNull(findText(notice.getWindow().getDecorView(), "잠시만 기다려주세요."));

        // In this mode OK starts nothing and only finishes.
        AppData.Instance().bNotimode = true;
        shadowOf(notice).clearNextStartedActivities();
        notice.findViewById(R.id.btnOkNoti).performClick();
        assertNull(shadowOf(notice).getNextStartedActivity());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void theLoadingNoticeClosesOnceLoadedAndStopsWatching() throws Exception {
        // bLoading is set before the build, so the OK button starts hidden. The notice's thread
        // watches the flag and, once it turns false, ends and finishes the screen; join(2000)
        // limits the wait to two seconds.
        AppData.Instance().bLoading = true;
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals(View.INVISIBLE, notice.findViewById(R.id.btnOkNoti).getVisibility());
        AppData.Instance().bLoading = false;
        notice.thread.join(2000);
        assertFalse(notice.thread.isAlive());
        assertTrue(notice.isFinishing());
    }

    @Test
    public void drawerSharesAndOpensTheStoreLink() throws Exception {
        MainActivity main = start();
        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        shadowOf(main).clearNextStartedActivities();

        // Group 2 sends the store link through a chooser that wraps an ACTION_SEND intent.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), 0);
        Intent chooser = nextStarted(main, Intent.ACTION_CHOOSER);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("market://details?id=dkdk.kka.ikd.aaa", share.getStringExtra(Intent.EXTRA_TEXT));

        // Group 3 opens the same store link directly.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(3)), 0);
        assertEquals("market://details?id=dkdk.kka.ikd.aaa", nextStarted(main, Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void reviewIsAskedTwoDaysAfterInstallAndMarkedDone() throws Exception {
        // Mode 0 is MODE_PRIVATE. The install time is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms
        // back, past the two-day mark, and review is still 'false'.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("dbisupandowns", 0, null);
        db.execSQL("CREATE TABLE GINFO (install long, review VARCHAR(10))");
        db.execSQL("INSERT INTO GINFO (install, review) VALUES (?, 'false')", new Object[]{System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000});
        db.close();

        MainActivity main = start();
        AlertDialog review = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg), shadowOf(review).getMessage().toString());
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=dkdk.kka.ikd.aaa", nextStarted(main, Intent.ACTION_VIEW).getDataString());

        // Accepting marks the row, so a later start does not ask again.
        assertEquals(List.of("true"), column(main, "SELECT review FROM GINFO"));
    }
}
