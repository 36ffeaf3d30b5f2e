/*
 * Checks what a fresh start of the app leaves behind: the main list filled from the served
 * catalogue, the notice screen opened with the catalogue's notice text, a drawer with four groups,
 * a GINFO row in the app database, and the front interstitial ad shown. It also checks the splash
 * screen's timing and that the shortcut is requested once over two starts. The last test checks
 * that back closes the drawer before it asks to exit. Every test leans on the helpers inherited
 * from AppRun (start, follow, column) for a running MainActivity and its database.
 */
package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class AppStartTest extends AppRun {
    @Test
    public void startLoadsCatalogueIntoNoticeAndFirstPage() throws Exception {
        MainActivity main = start();
        // The first page holds nine rows; BrowseTest pages on from this count.
        assertEquals(9, main.videoListAdapter.getCount());
        assertEquals("푸른 바다", main.titles.get(0));
        assertTrue(AppData.Instance().sNotice.contains("환영합니다!"));
        // No click happens first, so the notice is expected to be the activity main starts by
        // itself on start-up.
        NoticeActivity notice = follow(main, NoticeActivity.class);
        assertTrue(((android.widget.TextView) notice.findViewById(R.id.txtNotice)).getText().toString().contains("환영합니다!"));

        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        // Four groups: group 0 holds three children, and the other tests use children 1 and 2 of
        // it as genres, group 1 as favourites, and groups 2 and 3 as share and store.
        assertEquals(4, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals(3, drawer.getExpandableListAdapter().getChildrenCount(0));

        // install is kept as a positive millisecond count, and review stays the string "false"
        // until the review dialog is accepted, as NoticeReviewTest shows.
        assertTrue(Long.parseLong(column(main, "SELECT install FROM GINFO").get(0)) > 0);
        assertEquals(List.of("false"), column(main, "SELECT review FROM GINFO"));

        // getDeclaredField with setAccessible reads the field whatever its access; isShown turns
        // true only once show() has been called on that ad.
        Field front = MainActivity.class.getDeclaredField("frontInterstitialAd");
        front.setAccessible(true);
        assertTrue(((InterstitialAd) front.get(main)).isShown());
    }

    @Test
    public void splashAsksForTheShortcutOnTheFirstStartOnly() throws Exception {
        // Two runs in one test, so the second start sees whatever the first one stored.
        for (int run = 0; run < 2; run++) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash is still open at 400 ms and finished by 600 ms of looper time, so its
            // hand-off to MainActivity falls between the two.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertFalse(splash.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(splash.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        }
        // One INSTALL_SHORTCUT broadcast over both runs means the second start must not ask again.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksToExit() throws Exception {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Closing is animated: computeScroll steps the drawer and idling moves the clock by 20 ms,
        // for up to 100 steps (2 s) before the assertion decides.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With the drawer shut, back shows the exit dialog instead of leaving at once.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("종료 하시겠습니까?", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posts before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
