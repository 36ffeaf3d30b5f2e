/*
 * Shows a list of episodes taken from the shared AppData singleton and lets the user pick a
 * category from a navigation drawer, page through it, search it, open details and play a video.
 * Loading runs in ContentLoadTask; its results come back as messages to the inner logHandler,
 * which AppData holds, and a LIST_RENEW message rebuilds the row lists and a fresh
 * VideoListAdapter. A local SQLite database named "dbisupandowns" keeps the install time and
 * review flag, the last ad-view time and the favourite titles. loadDB copies these into AppData at
 * start-up. Two interstitial ads are managed: one is shown as soon as it loads, and the other is
 * loaded on an AD message and shown only when nAdCnt is odd.
 */
package dkdk.kka.ikd.aaa;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
        , View.OnClickListener
        , ExpandableListView.OnChildClickListener
{

    /**
     * Screen size in pixels and the display density, filled in onCreate. They are static so the
     * static getWidth can use them without an activity instance.
     */
    static float mHeightPx, mWidthPx;
    static float mDensity;

    Button            nextButton;
    Button            prevButton;
    /**
     * These lists run in parallel, so the same index in titles, dates, thumbUrls, episodes and
     * descriptions describes one row. setListItem refills them all together.
     */
    List<String>      titles         = new ArrayList<>();
    List<String>      dates          = new ArrayList<>();
    List<String>      thumbUrls      = new ArrayList<>();
    /**
     * Holds listModSJ indices, one per row, and is filled only in search mode. In category mode it
     * stays empty and onItemClick finds the entry by matching fields instead.
     */
    List<Integer>     links          = new ArrayList<>();
    /**
     * Maps each drawer group label to its child labels. prepareListData builds it, and the
     * favourites group points at instance.listFav itself.
     */
    HashMap<String, List<String>> stringListHashMap;
    List<String>      stringList;

    List<String>      descriptions   = new ArrayList<>();
    List<String>      episodes       = new ArrayList<>();

    private              ExpandableListView  drawerListView;
    DrawerLayout drawerLayout;
    /**
     * Shared state read and written by this activity, the load tasks and the other activities,
     * such as the current category, the page, the search flag and the selected item.
     */
    AppData instance = AppData.Instance();
    ListView episodeListView;
    RelativeLayout relativeLayout;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Registered with AppData in onCreate so that background work can post messages that are
     * handled on the main thread.
     */
    private logHandler handler;


    /**
     * Used only by opendb. Every other database method opens its own connection by name and closes
     * it.
     */
    SQLiteDatabase sqLiteDatabase = null;



    private InterstitialAd frontInterstitialAd;
    private InterstitialAd adInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;


    /**
     * Stays null until the first LIST_RENEW message. After that it is replaced on every rebuild of
     * the list.
     */
    public VideoListAdapter videoListAdapter;

    // =================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole activity window.
        getWindow().setFlags(WindowManager.LayoutParams. FLAG_FULLSCREEN,
                WindowManager.LayoutParams. FLAG_FULLSCREEN);

        // The counter starts at zero. The second interstitial is shown only when it is odd.
        instance.nAdCnt = 0;
        // First part of featureKey. Later parts are appended in onCreate and in loadDB, and the
        // order of these calls fixes the result.
        this.instance.featureKey = this.getResources().getString(R.string.ap_8);
        // Locks the screen to portrait, so the metrics read below stay valid.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.everyday);

        // The ads SDK must be initialised before the InterstitialAd objects are created further
        // down.
        MobileAds.initialize(this.getApplicationContext(), getString(R.string.appid));

        this.instance.featureKey   += this.getResources().getString(R.string.aap_1);
        // Creates the tables if they are missing, so the SELECTs in loadDB find them even on a
        // first run.
        opendb();

        this.instance.featureKey     += this.getResources().getString(R.string.ap_16);

        // Builds the notice text for NoticeActivity in several appends. Calling loadDB in the
        // middle does not change this text.
        AppData.Instance().sNotice = "↖메뉴  검색";
        AppData.Instance().sNotice += ",목록갱신↗";
        AppData.Instance().sNotice += "\r\n\r\n최신리스트를 불러오는 중 입니다.\n\n";
        loadDB();
        AppData.Instance().sNotice += "다음 메시지가";
        AppData.Instance().sNotice += " 나올 때까지\n\n";
        // Marks loading as in progress. openFail or openNotice clears it when the handler gets
        // FAIL_LOADING or NOTICE.
        AppData.Instance().bLoading = true;
        AppData.Instance().sNotice += "잠시만";
        AppData.Instance().sNotice += " 기다려";
        AppData.Instance().sNotice += " 주세요!\n";

        // 공지내용 보여주기
        Intent intent = new Intent();
        // First load task. It gets instance.feature and the flag "s". If it posts FALLBACK, the
        // handler runs it again with the other feature resource.
        ContentLoadTask task = new ContentLoadTask();
        task.execute(instance.feature, "s");
        // The notice screen opens straight away, on top of this activity, while the list is still
        // loading.
        intent.setClass(MainActivity.this,NoticeActivity.class);
        super.startActivity(intent);
        overridePendingTransition(R.xml.fadein, R.xml.fadeout);

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);
        // Density comes from the resources' metrics, while the height and width come from the
        // default display.
        mDensity = getResources().getDisplayMetrics().density;
        mHeightPx = outMetrics.heightPixels;
        mWidthPx = outMetrics.widthPixels;

        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this);
        prevButton = findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(this);


        // AppData keeps this handler. onDestroy clears it only if it is still this one.
        this.instance.setmHandler          ( handler = new logHandler());


        relativeLayout  = findViewById(R.id.llmain);
        episodeListView =      findViewById(R.id.listview1);
        episodeListView.setOnItemClickListener     (onItemClickListener);
        episodeListView.setCacheColorHint(android.graphics.Color.BLACK);

        // bStart is set just before the "start" load task is queued.
        instance.bStart = true;
        ContentLoadTask task2 = new ContentLoadTask(); task2.execute("start");

        String sTitle =  "WIFI가 연결되어" + " 있지 않습니다!";
        // getNetworkInfo can return null for a network type the device lacks. Any such exception
        // is swallowed, and no toast is shown.
        try {
            if (!isNetworkAvailable() ) Toast.makeText(this, sTitle, Toast.LENGTH_LONG).show();
        }catch(Exception e){}

        // Must run after loadDB, because the favourites group uses instance.listFav, which loadDB
        // fills from the FAV table.
        initDrawer();

        initFrontAdsInter();
        // Clears bNeedWatchAd and tells the list screen to switch its images, whatever loadDB
        // decided about the ad.
        adCompleted();
    }
    /**
     * Opens the tapped row. It first sets AppData's selection fields, then starts DetailActivity,
     * which reads them.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {


@Override
public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {

        try {

                    // nClickDaily cycles 0, 1, 2 and back. For example, 2 becomes 3 and is then
                    // reset to 0.
                    instance.bDelLast = false;
                    instance.nClickDaily++;
                    if(instance.nClickDaily >= 3) instance.nClickDaily = 0;

        if (instance.bSearch == false) {
            AppData.ModSJ sj = null;

            // max starts at the list size, which works as a "not found" marker. The loop
            // overwrites it with the first entry whose category, title, episode and date all match
            // the tapped row.
            int max = instance.listModSJ.size();
            for (int i = 0; i < instance.listModSJ.size(); i++) {

                if (instance.listModSJ.get(i).cate.equals(instance.sCurSel)
                        && instance.listModSJ.get(i).title.equals(titles.get(index))
                        && instance.listModSJ.get(i).ep.equals(episodes.get(index))
                        && instance.listModSJ.get(i).date.equals(dates.get(index))) {
                    max = i; break;
                }
            }
            // no match: fall back to the first entry
            if(max == instance.listModSJ.size()) max = 0;

            sj = instance.listModSJ.get(max);
            String title = sj.title;
            Toast.makeText(getBaseContext(), title, Toast.LENGTH_SHORT).show();
            // Passes AppData the index of the chosen entry. sUrl is cleared so a URL from an
            // earlier selection does not carry over.
            instance.setList(max);
            instance.sUrl = "";
            instance.sTitle = sj.title + " " + sj.ep + " " + sj.date;
            instance.sOnlyTitle = sj.title;

        } else {

            Toast.makeText(getBaseContext(), titles.get(index), Toast.LENGTH_SHORT).show();
            // In search mode the row's links entry is already the listModSJ index, so no lookup is
            // needed.
            instance.setList(links.get(index));
            instance.sUrl = "";
            instance.sTitle = titles.get(index) + " " + episodes.get(index) + " " + dates.get(index);
            instance.sOnlyTitle = titles.get(index);
            // The thumbnail is taken from the mpBitmap cache, keyed by the row's thumbnail URL.
            // This happens only in search mode.
            instance.thumbnail = instance.mpBitmap.get(thumbUrls.get(index));

        }

            // Any exception above, such as an index past the end of a list, is swallowed, so no
            // detail screen opens.
            Intent intent = new Intent(MainActivity.this, DetailActivity.class);
            startActivity(intent);


        }catch (Exception e){}

    }
};
/*===================================================*/

@Override
public boolean onOptionsItemSelected(MenuItem item) {
        // The search item returns at once, because its SearchView does its own handling. The
        // refresh item clears the list, reloads with "initDDD" and goes back to the first genre,
        // then falls through to super.
        int id = item.getItemId();
        if (id == R.id.search) {
        return true;
        }
        else if(id == R.id.action_getlist){
            try {
                // The adapter is null until the first list is built. Clearing it empties the
                // screen while the reload runs.
                if (videoListAdapter != null) {videoListAdapter.clear(); videoListAdapter.notifyDataSetChanged(); }

            }catch(Exception e){}

            ContentLoadTask task = new ContentLoadTask();
            task.execute("initDDD");
            instance.bSearch = false;
            instance.sCurSel = "드라마";

            toastmsg("목록을 갱신합니다. 10초 이상 목록이 보이지 않는 경우 재실행 해주세요!");
            snackMsg("목록을 갱신합니다. 10초 이상 목록이 보이지 않는 경우 재실행 해주세요!");


        }

        return super.onOptionsItemSelected(item);
        }
/**
 * Both snackbar helpers attach to the llmain layout and differ only in how long the message stays.
 */
void snackMsg(String sMsg){
       Snackbar.make(this.findViewById(R.id.llmain), sMsg, Snackbar.LENGTH_LONG).show();
        }
    void snackMsg_s(String sMsg){
       Snackbar.make(this.findViewById(R.id.llmain), sMsg, Snackbar.LENGTH_SHORT).show();
     }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // When AppData.feature is null, control passes to SplashActivity and this activity closes.
        // If starting it fails, the error is logged and the activity still finishes.
        super.onResume();
        if (this.instance.feature == null){
            this.instance.writeLog("restart ");
            try {
                startActivity(new Intent(this, SplashActivity.class));
                finish();
            }
            catch (Exception e){
                this.instance.writeLog(e);
                finish();
            }
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a MainActivity started since has registered its own handler
        if (instance.getmHandler() == handler) instance.setmHandler(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Autocomplete suggestions come from instance.dataArr and appear after one typed
        // character. Picking a suggestion or submitting text makes it the search term with bSearch
        // set, then starts a load whose LIST_RENEW filters the list.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

        final SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setBackgroundColor(Color.BLUE);
        searchAutoComplete.setTextColor(Color.GREEN);
        searchAutoComplete.setThreshold(1);//will start working from first character
        searchAutoComplete.setDropDownBackgroundResource(android.R.color.holo_blue_light);
        searchAutoComplete.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, instance.dataArr));
        searchAutoComplete.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int itemIndex, long id) {
                String queryString=(String)adapter.getItemAtPosition(itemIndex);
                searchAutoComplete.setText(""+queryString);
                instance.sCurSel = queryString;
                instance.bSearch = true;

                ContentLoadTask task = new ContentLoadTask();
                task.execute(queryString);
                // Hides the soft keyboard after a suggestion is picked. The submit path below
                // leaves it open.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchAutoComplete.setText(""+query);
                instance.sCurSel = query;
                instance.bSearch = true;

                ContentLoadTask task = new ContentLoadTask();
                task.execute(query);

                // Returning false lets the SearchView also run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A review prompt with two buttons. The positive one opens the link stored at lstWord index 12
     * and records the review in GINFO, so later loadDB runs stop setting bReviewAsk. If opening
     * the link fails, the activity finishes.
     */
    public void showReviewDialog(){

        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.msg));
            builder.setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
            builder.setPositiveButton("평가남기기", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try{

                        intent.setData(Uri.parse(instance.lstWord.get(12)));
                        startActivity(intent);
                        setReviewComplete();
                    }
                    catch(Exception e){finish();}
                }
            });
            builder.show();

        }catch(Exception e){}
    }
    
    @Override
    public void onBackPressed() {
        // The first back press closes an open drawer. Otherwise a confirmation dialog decides
        // whether to leave.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);

            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage("종료 하시겠습니까?");
            builder.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                }
            });
            builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Sends the task to the background first, then shows the thanks toast and
                    // finishes the activity.
                    moveTaskToBack(true);
                    toastmsg("이용해 주셔서 감사합니다!");
                    finish();
                }
            });
            builder.show();

        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        try {
            // Every item resets search mode and the page to the first one. An item with an unknown
            // id keeps the current category and reloads it.
            int id = item.getItemId();
            instance.bSearch = false;
            instance.nCurPage = 0;

            if (id == R.id.nav_share) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                // Shares the same lstWord entry that the review dialog opens.
                intent.putExtra(Intent.EXTRA_TEXT, instance.lstWord.get(12));
                startActivity(Intent.createChooser(intent, "Share"));

            } else{

                if (id == R.id.nav_1) {
                    instance.sCurSel = "드라마";
                } else if (id == R.id.nav_2) {
                    instance.sCurSel = "예능";
                } else if (id == R.id.nav_3) {
                    instance.sCurSel = "시사/교양";
                }


                ContentLoadTask task = new ContentLoadTask();
                task.execute(instance.sCurSel);

                Toast.makeText(getBaseContext(), instance.sCurSel, Toast.LENGTH_SHORT).show();
            }

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);

        }catch(Exception e){}

        // Always returns true, so the tapped item is shown as selected, even when the body threw.
        return true;
    }

    // only a connected Wi-Fi network counts as available
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
        connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();

        boolean isWifiAvailable = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();

        boolean isWifiConnect   = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

        return isWifiAvailable && isWifiConnect;

    }

    /**
     * Runs on FAIL_LOADING. It clears the loading flag, tells the user and closes the activity.
     */
    void openFail(){

        instance.bLoading = false;
        toastmsg("로딩실패\n앱을종료합니다");
        try{finish();}
        catch(Exception e1){instance.writeLog(e1); finish();}
    }

    /**
     * Runs on NOTICE. initAdsInter creates adInterstitialAd here, and the AD message needs it
     * before it can load an ad.
     */
    void openNotice(){

        instance.bLoading = false;

        initAdsInter();
        Intent intent = new Intent(MainActivity.this, NoticeActivity.class);
        super.startActivity(intent);
        if (instance.bReviewAsk) showReviewDialog();

    }



    /**
     * Converts a percentage of the screen width to pixels. For example, with a width of 1080 px,
     * getWidth(50) gives 540.
     */
    public static int getWidth(float width) {
        return (int)(mWidthPx * width / 100);

    }

        /**
         * Created in onCreate on the main thread, so its messages run on the main looper. Each
         * case calls one activity method, and any exception goes to logException.
         */
        public class logHandler  extends Handler {

            @Override
            public void handleMessage(Message msg) {

                try {
                    switch (msg.what) {
                        case AppData.FAIL_LOADING:
                        {
                            openFail();
                            break;
                        }

                        case AppData.LIST_RENEW:
                        {
                            setListItem();
                            break;
                        }
                        case AppData.LIST_THUMB_UPDATE:
                        {
                            setThumbUpdate( (String) msg.obj);
                            break;
                        }

                        case AppData.LOG_NORMAL:
                        {
                            reportError((String)msg.obj, false);
                            break;
                        }
                        case AppData.LOG_ERROR:
                        {
                            reportError((String)msg.obj,true);
                            break;
                        }

                        case AppData.AD:
                        {
                            // adInterstitialAd exists only after initAdsInter, which is called
                            // from openNotice (NOTICE). Before that, this throws and the
                            // catch below logs it.
                            showAdInter();
                            break;
                        }

                        case AppData.NOTICE:
                        {
                            openNotice();
                            break;
                        }

                        case AppData.VIEW_RENEW:
                        {
                            // The flag is cleared before playing, so a repeated VIEW_RENEW message does
                            // not start a second playback.
                            if(instance.bClickList){
                                instance.bClickList = false;
                                playVideo();
                            }
                        break;
                        }


                        case AppData.MOVIE_AD: {
                            showMovieAd();
                            break;
                        }

                        case AppData.MOVIE_AD_NO: {
                            showMovieAdNo();
                            break;
                        }

                        // Switches feature to the other string resource and repeats the first load
                        // with the same "s" flag.
                        case AppData.FALLBACK:{
                                    instance.feature = getResources().getString(R.string.moraltaste2);
                                    ContentLoadTask task2 = new ContentLoadTask();
                                    task2.execute(instance.feature,"s");
                            break;
                        }
                        case AppData.RESTART:{
                            restart();
                            break;
                        }

                        case AppData.TOAST_MSG: {
                            toastmsg((String) msg.obj);
                            break;
                        }


                            default:break;
                    }
                } catch (Exception e) {
                    logException(e);
                }


            }
        }

    /**
     * Creates three tables. GINFO holds one row of install time and review flag, FAV holds
     * favourite titles, and ADVIEW holds one row with the last ad-view time in milliseconds.
     */
    private void opendb() {

        try {
            sqLiteDatabase = openOrCreateDatabase("dbisupandowns", 0, null);
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "GINFO" + " (install long, review VARCHAR(10) );");

            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "FAV" + " (title VARCHAR(50));");
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + "ADVIEW" + " (adview long);");

            sqLiteDatabase.close();

        }

        catch(Exception e){
            sqLiteDatabase.close();
        }
    }

    /**
     * The drawer is an ExpandableListView with a header. Groups 0 and 1 have children that choose
     * a genre or a favourite, while groups 2 and 3 act as buttons for sharing and reviewing. Group
     * 0 starts expanded.
     */
    private void initDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerListView = findViewById(R.id.left_drawer);
        View header = getLayoutInflater().inflate(R.layout.magaritta, null, false);
        drawerListView.addHeaderView(header);
        prepareListData();
        drawerListView.setAdapter(new DrawerListAdapter(this, stringList, stringListHashMap));
        drawerListView.setOnChildClickListener(this);
        drawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                if (groupPosition == 2) {
                    // share the app
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, instance.lstWord.get(12));
                    startActivity(Intent.createChooser(intent, "Share"));
                    toastmsg(stringList.get(groupPosition));
                } else if (groupPosition == 3) {
                    // leave a review
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    try {
                        intent.setData(Uri.parse(instance.lstWord.get(12)));
                        startActivity(intent);
                    } catch (Exception e) {
                        finish();
                    }
                    toastmsg(stringList.get(groupPosition));
                }
                // Returning false keeps the default expand and collapse behaviour for every group.
                return false;
            }
        });
        drawerListView.expandGroup(0);

        drawerLayout = findViewById(R.id.drawer_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Syncs the toolbar's drawer indicator with the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    /**
     * A genre child resets to page 0 and loads that category. A favourite child turns on search
     * mode and loads with the title as the query. The drawer then closes and a toast names the
     * group and the child.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        if(groupPosition==0){
            instance.nCurPage = 0;
            instance.bSearch = false;
            instance.sCurSel = stringListHashMap.get(stringList.get(groupPosition)).get(childPosition);
            ContentLoadTask task2 = new ContentLoadTask();
            task2.execute(instance.sCurSel);

            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if(groupPosition==1){
            instance.bSearch = true;
            instance.sCurSel = stringListHashMap.get(stringList.get(groupPosition)).get(childPosition);
            ContentLoadTask task2 = new ContentLoadTask();
            task2.execute(stringListHashMap.get(stringList.get(groupPosition)).get(childPosition));

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Only groups 0 and 1 have child lists in the map, so only their children can reach this
        // line.
        toastmsg(stringList.get(groupPosition) +" : "+stringListHashMap.get(stringList.get(groupPosition)).get(childPosition));
        return false;
    }

    /**
     * The order of the labels sets the group positions, 0 to 3, that onChildClick and the group
     * click listener test. Group 1 is backed by the same list object as instance.listFav.
     */
    private void prepareListData() {
        stringList = new ArrayList<>();
        stringListHashMap = new HashMap<>();

        stringList.add("장르선택");
        stringList.add("즐겨찾기");
        stringList.add("앱 공유하기");
        stringList.add("리뷰남기기");

        List<String> genres= new ArrayList<>();
        genres.add("드라마");
        genres.add("예능");
        genres.add("시사/교양");

        stringListHashMap.put(stringList.get(0), genres);
        stringListHashMap.put(stringList.get(1), instance.listFav);

    }
    void toastmsg(String sMsg){
        Toast toast =  Toast.makeText(getBaseContext(), sMsg, Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Pages through the current category. Next counts the entries in the category and steps back
     * when the new page would start past the end. For example, with nViewCnt 20 and 45 entries,
     * page 2 plus one gives 3 × 20 = 60 ≥ 45, so it returns to 2.
     */
    @Override
    public void onClick(View v)
    {
        try {
            int nTemp = 0;
            int id = v.getId();
            if (id == R.id.btnNext) {

                    instance.nCurPage += 1;

                    for (int i = 0; i < instance.listModSJ.size(); i++) {
                        if (instance.listModSJ.get(i).cate.equals(instance.sCurSel)) {

                            nTemp++;
                        }
                    }
                    if (instance.nCurPage * instance.nViewCnt >= nTemp) {
                        instance.nCurPage -= 1;
                        Toast.makeText(getBaseContext(), "마지막 페이지 입니다.", Toast.LENGTH_SHORT).show();
                    }

                    refreshList();

            } else if (id == R.id.btnPrev) {

                    // On the first page, this goes to -1, and the check puts it back to 0. The
                    // list is reloaded in both cases.
                    instance.nCurPage -= 1;

                    if (instance.nCurPage < 0) {
                        instance.nCurPage += 1;
                        Toast.makeText(getBaseContext(), "첫 페이지 입니다.", Toast.LENGTH_SHORT).show();
                    }
                    refreshList();

            }
        }catch(Exception e){}

    }
    /**
     * Queues a "refresh" load. Its LIST_RENEW message then redraws the window for the current
     * page.
     */
    private void refreshList() {

        ContentLoadTask task2 = new ContentLoadTask();
        task2.execute("refresh");

    }


    /**
     * Runs on RESTART. It queues the same "initDDD" reload as the refresh menu item.
     */
    private void restart(){
        ContentLoadTask task2 = new ContentLoadTask();

        task2.execute("initDDD");
    }
    private void reportError(String sLog, boolean bStop){
        // error reporting is disabled
    }

   /**
    * All four ad-result methods end the same way. They clear bNeedWatchAd and, if a list handler
    * is registered, send it GREEN.
    */
   void adCompForFail(){
        instance.bNeedWatchAd = false;
        changeListImage();
}

    public void showMovieAdNo() {

        adCompleted();

    }

    void changeListImage(){
        if (instance.getListHandler() != null) instance.getListHandler().obtainMessage(AppData.GREEN).sendToTarget();
    }

    public void showMovieAd() {

        adCompleted();
    }

    void adCompleted(){


        instance.bNeedWatchAd = false;
        changeListImage();


    }

    protected void initAdsReward() { }


    /**
     * The front interstitial is shown as soon as it finishes loading. If loading fails, nothing is
     * shown.
     */
    private void initFrontAdsInter() {
        frontInterstitialAd = new InterstitialAd(MainActivity.this);
        frontInterstitialAd.setAdUnitId(getString(R.string.frontfirst));
        frontInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                frontInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest request = new AdRequest.Builder().build();
        frontInterstitialAd.loadAd(request);

    }

    /////////////////////////////////////////////////////////////////////////////
    private void initAdsInter() {
        // Only sets up the second interstitial. showAdInter loads it, and onAdLoaded shows it only
        // when nAdCnt is odd.
        adInterstitialAd = new InterstitialAd(MainActivity.this);
        adInterstitialAd.setAdUnitId(getString(R.string.frontad));
        adInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(instance.nAdCnt%2 == 1)
                    adInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
/////////////////////////////////////////////////////////////////////////////////////////////
    private void loadRewardedVideoAd() {  }

    /**
     * Runs on AD. It needs adInterstitialAd, which openNotice creates.
     */
    private void showAdInter() {
        AdRequest request = new AdRequest.Builder()
            .build();

        adInterstitialAd.loadAd(request);

    }
    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE has been granted.
     */
    private boolean checkPermission() {
        int permission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }
    /**
     * Redraws the whole list through the adapter, not only the row for the given URL. With an
     * empty source list it returns first.
     */
    private void setThumbUpdate(String url)
    {
        try {
            if(instance.listModSJ.size() == 0) return;
            videoListAdapter.notifyDataSetChanged();
        }
        catch(Exception e) {
            logException(e);
        }
    }
    /**
     * Runs on LIST_RENEW. It rebuilds the row lists from listModSJ, then sets a new adapter on the
     * list view. When listModSJ is empty, the lists are left cleared and no new adapter is set.
     */
    private void setListItem()
    {
        try {

            titles.clear();
            dates.clear();
            thumbUrls.clear();
            episodes.clear();
            descriptions.clear();
            links.clear();



            if(instance.listModSJ.size() == 0) return;

            int nTemp = 0;

                    // Search mode matches every entry and does no paging. The test is
                    // case-insensitive and ignores spaces, across title, description, episode and
                    // date. For example, the query "Running Man" becomes "runningman" and matches
                    // the title "RUNNING MAN".
                    if(instance.bSearch){
                        for(int i=0; i<instance.listModSJ.size();i++) {

                            if( instance.listModSJ.get(i).title.toLowerCase().replace(" ","")
                                    .contains(instance.sCurSel.toLowerCase().replace(" ","")) ||
                                    instance.listModSJ.get(i).desc.toLowerCase().replace(" ","")
                                            .contains(instance.sCurSel.toLowerCase().replace(" ","")) ||
                                    instance.listModSJ.get(i).ep.toLowerCase().replace(" ","")
                                            .contains(instance.sCurSel.toLowerCase().replace(" ","")) ||
                                    instance.listModSJ.get(i).date.toLowerCase().replace(" ","")
                                            .contains(instance.sCurSel.toLowerCase().replace(" ","")) )
                            {

                                titles.add(instance.listModSJ.get(i).title);
                                dates.add(instance.listModSJ.get(i).date);
                                episodes.add(instance.listModSJ.get(i).ep);
                                descriptions.add(instance.listModSJ.get(i).desc);
                                if( instance.listModSJ.get(i).thumbUrl == null) thumbUrls.add("");
                                else
                                    thumbUrls.add( instance.listModSJ.get(i).thumbUrl);

                                links.add(i);

                            }

                        }
                    } else{

                    // Category mode shows one page. nTemp counts the matching entries. The first
                    // nCurPage × nViewCnt are skipped, and the loop stops at (nCurPage + 1) ×
                    // nViewCnt. For example, page 1 with nViewCnt 20 keeps matches 21 to 40.
                    nTemp = 0;
                    for ( int i = 0; i < instance.listModSJ.size(); i++) {

                        if(instance.listModSJ.get(i).cate.equals(instance.sCurSel)){

                            if (nTemp >= instance.nCurPage * instance.nViewCnt + instance.nViewCnt)
                                break;
                            if (nTemp < instance.nCurPage * instance.nViewCnt)

                                nTemp += 1;
                            else {
                                nTemp += 1;

                                titles.add(instance.listModSJ.get(i).title);
                                dates.add(instance.listModSJ.get(i).date);
                                episodes.add(instance.listModSJ.get(i).ep);
                                descriptions.add(instance.listModSJ.get(i).desc);
                                if( instance.listModSJ.get(i).thumbUrl == null) thumbUrls.add("");
                                else
                                    thumbUrls.add( instance.listModSJ.get(i).thumbUrl);
                            }
                        }
                    }

            }
            videoListAdapter = new VideoListAdapter(this, titles, dates, thumbUrls, links, episodes, descriptions);
            episodeListView.setAdapter(videoListAdapter);

            // Closes the drawer after each rebuild, since a drawer choice usually started the
            // load.
            drawerLayout.closeDrawer(GravityCompat.START);

        }
        catch(Exception e) {
            logException(e);
        }
    }
    /**
     * Replaces the single ADVIEW row with the current time and updates dtWatchAd. loadDB later
     * compares that time with the clock.
     */
    public void saveAdTime() {
        try {


            long now = System.currentTimeMillis();
            Date date = new Date(now);

            SQLiteDatabase database = openOrCreateDatabase("dbisupandowns", 0, null); // SQLiteDatabase 가져오기

            database.execSQL("DELETE from " + "ADVIEW");

            database.execSQL("INSERT INTO ADVIEW (adview)  Values ("+ now +");");

            database.close();

            instance.dtWatchAd = date;
        }
        catch (Exception e)
        {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads GINFO, ADVIEW and FAV into AppData. Where a table has several rows, the last row's
     * values are kept. On any exception the database is closed and the remaining steps are
     * skipped.
     */
    private void loadDB() {

        SQLiteDatabase database = null;
        try {


            // featureKey is assembled in steps across onCreate and this method, so its final value
            // depends on this call happening after the ap_16 append.
            this.instance.featureKey += this.getResources().getString(R.string.aap_2);
            database = openOrCreateDatabase("dbisupandowns", 0, null); // SQLiteDatabase 가져오기
            Date nowdate = new Date(System.currentTimeMillis());
            Cursor cursor = database.rawQuery("SELECT * FROM " + "GINFO", null);

            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {
                        instance.install = cursor.getLong(cursor.getColumnIndex("install"));
                        instance.review = cursor.getString(cursor.getColumnIndex("review"));

                    } while (cursor.moveToNext());
                }

            // If install is still -1 after the read, no row supplied it. The current time is
            // stored, with the review flag set to 'false'.
            if (instance.install == -1) {

                instance.install = nowdate.getTime();
                database.execSQL("INSERT INTO GINFO (install, review)  Values (" + nowdate.getTime() + ", 'false');");
            }

            // ask for a review two days after installation
            if (nowdate.getTime() - instance.install > 1000 * 60 * 60 * 24 * 2 && instance.review.equals("false")) {
                instance.bReviewAsk = true;
            }

            cursor.close();
            cursor = database.rawQuery("SELECT * FROM " + "ADVIEW", null);

            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {
                        instance.dtWatchAd = new Date(cursor.getLong(cursor.getColumnIndex("adview")));

                    } while (cursor.moveToNext());
                }

            // An ad watched less than 24 hours ago means no ad is needed. For example, 10 hours is
            // 36,000,000 ms, which is less than 86,400,000 ms, so bNeedWatchAd becomes false.
            if (instance.dtWatchAd != null) {

                Date td = new Date(System.currentTimeMillis());
                long nTemp = td.getTime() - instance.dtWatchAd.getTime();

                if(nTemp < 1000L * 60 * 60 * 24) instance.bNeedWatchAd = false;
                else   instance.bNeedWatchAd = true;

            }

            cursor.close();
            cursor = database.rawQuery("SELECT * FROM " + "FAV", null);

            if (cursor != null)
                if (cursor.moveToFirst()) {
                    do {
                        final String title = cursor.getString(cursor.getColumnIndex("title"));

                        // Skips titles already in listFav, so repeated rows or repeated calls add
                        // no duplicates.
                        if (!instance.listFav.contains(title)) {
                            instance.listFav.add(title);
                        }

                    } while (cursor.moveToNext());
                }
            cursor.close();

            database.close();

        } catch (Exception e) {
            if (database != null) database.close();
        }
    }


    /**
     * Rewrites the single GINFO row. It keeps the original install time and sets review to 'true'.
     */
    private void setReviewComplete() {

        try {

            SQLiteDatabase database = openOrCreateDatabase("dbisupandowns", 0, null); // SQLiteDatabase 가져오기

            database.execSQL("DELETE from " + "GINFO");

            database.execSQL("INSERT INTO GINFO (install, review)  Values (" + instance.install + ", 'true');"); // 리뷰 완료 표시

            database.close();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs on VIEW_RENEW, once the list click flag is set. It plays sUrl either in an external
     * video app or in WebPlayerActivity.
     */
    private void playVideo() {

            if (instance.isListPer()) {
                Intent intent = new Intent(Intent.ACTION_VIEW); // Define Intent
                // In this mode the URL is always wrapped with getLinkDate() before and getLinkTitle() after sUrl.
                intent.setDataAndType(Uri.parse(instance.getLinkDate() + instance.sUrl + instance.getLinkTitle()), "video/*");
                startActivity(intent);
            }
            else{

                // A relative URL gets the prefix stored at lstWord index 3. A URL shorter than
                // four characters makes substring throw, and the handler's catch receives the
                // exception.
                if (!AppData.Instance().sUrl.substring(0,4).equals("http")) AppData.Instance().sUrl = instance.lstWord.get(3) + AppData.Instance().sUrl ;

                // When sWhich contains either of the first two lstWord entries, the URL goes
                // straight to a video player app. Any other source opens WebPlayerActivity after a
                // warning toast.
                if (AppData.Instance().sWhich.contains(AppData.Instance().lstWord.get(0)) || AppData.Instance().sWhich.contains(AppData.Instance().lstWord.get(1))) {

                    Intent intent = new Intent(Intent.ACTION_VIEW); // Define Intent
                    intent.setDataAndType(Uri.parse(AppData.Instance().sUrl), "video/*");
                    startActivity(intent);
                } else {

                    toastmsg("외부링크는 재생 클릭시 광고브라우저가 추가로 열릴 수 있습니다. 빠른 뒤로가기 or 닫기 후 시청해주세요!");
                    startActivity(new Intent(this, WebPlayerActivity.class));
                }
            }
    }


    /**
     * Writes the full stack trace into a string and passes it, with the message, to reportError as
     * an error.
     */
    private void logException(Exception e)
    {
        StringWriter   stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        reportError("Error : "+ stackTrace.toString()+" / "+e.getMessage() , true);
    }
}
