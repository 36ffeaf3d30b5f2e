package dkdk.kka.ikd.aaa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.resetAppData();
        server = AppRun.server("stubs/standin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startLoadsCatalogue() throws Exception {
        MainActivity main = AppRun.start();
        assertEquals(9, main.videoListAdapter.getCount());
        assertEquals("푸른 바다", main.titles.get(0));
        assertTrue(AppData.Instance().sHul.contains("환영합니다!"));

        ExpandableListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals(4, drawer.getExpandableListAdapter().getGroupCount());

        SQLiteDatabase db = main.openOrCreateDatabase("dbisupandowns", 0, null);
        Cursor c = db.rawQuery("SELECT install FROM GINFO", null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getLong(0) > 0);
        c.close();
        db.close();
    }
}
