package dkdk.kka.ikd.aaa;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The app's start (README), no test: runs the app in Robolectric, its host, against the stand-in
 * server, follows the activities it starts, and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer("tvcatalogpages");
        try {
            MainActivity main = AppRun.start();
            NoticeActivity notice = AppRun.follow(main, NoticeActivity.class);
            System.out.println("== notice\n" + ((TextView) notice.findViewById(R.id.txtNotice)).getText());
            System.out.println("== " + AppData.Instance().sCurSel + ", page " + (AppData.Instance().nCurPage + 1));
            ListView list = main.findViewById(R.id.listview1);
            for (int i = 0; i < main.videoListAdapter.getCount(); i++) {
                View row = main.videoListAdapter.getView(i, null, list);
                System.out.println(((TextView) row.findViewById(R.id.txt1)).getText() + " | " + ((TextView) row.findViewById(R.id.txt2)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
