/*
 * Launch screen. onCreate shows the splash layout, stores the page key and seeds AppData's
 * category, search flag and feature string. It then posts a runnable on a main-thread Handler to
 * run after SPLASHDISPLAYLENGTH milliseconds. That runnable may request a home-screen shortcut,
 * starts MainActivity with a fade transition and finishes the splash, so Back does not return to
 * it.
 */
package dkdk.kka.ikd.aaa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {
    private final int SPLASHDISPLAYLENGTH = 500; // 0.5 sec
    AppData data = AppData.Instance();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.graceful);

        // Set in onCreate, so it is already in AppData when the delayed runnable starts
        // MainActivity.
        data.pageKey = getResources().getString(R.string.aap_1);

        initState();

        // start the main activity after the splash delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent = new Intent();

                createDesktopIcon();

                mainIntent.setClass(SplashActivity.this, MainActivity.class);
                SplashActivity.this.startActivity(mainIntent);
                SplashActivity.this.overridePendingTransition(R.xml.fadein,R.xml.fadeout);
                SplashActivity.this.finish();
            }
        }, SPLASHDISPLAYLENGTH);
    }

    public void createDesktopIcon() {
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences pref = getSharedPreferences("pref", 0);

        // the launcher shortcut is only requested on the first start
        if(pref.getString("check","").isEmpty() == true) {

            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClassName(this, getClass().getName());
            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            Intent intent = new Intent();
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.mipmap.ic_launcher));
            // A false "duplicate" extra asks the launcher not to add a second copy of the
            // shortcut.
            intent.putExtra("duplicate", false);
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

            sendBroadcast(intent);
        }

        // Written on every call, so after the first run "check" holds "exist" and the broadcast is
        // skipped. commit writes synchronously before MainActivity starts.
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("check", "exist");
        editor.commit();
    }

    private void initState(){

        // Sets the starting category and non-search mode; VideoListAdapter compares these with
        // each listModSJ entry's cate and with bSearch.
        data.sCurSel = "드라마";
        data.bSearch  =false;
        data.feature = "";
        data.feature = getResources().getString(R.string.moraltaste1);
    }

}
