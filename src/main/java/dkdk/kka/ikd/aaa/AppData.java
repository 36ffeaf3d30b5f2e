/*
 * Holds state that the app's screens share, reached through the lazily created singleton from
 * Instance(). Activities read and write its public fields directly and register their Handlers
 * here. Methods such as setViewUrl, movieAd and setListList turn calls into Handler messages using
 * the int codes declared below, and skip the message when no Handler is registered. The link
 * lookups scan listLink for the first entry whose group contains sWhich.
 */
package dkdk.kka.ikd.aaa;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class AppData {
    /**
     * Completed in the constructor, which appends "CBC/" and then "PKCS5Padding" to give the
     * transformation string "AES/CBC/PKCS5Padding".
     */
    public String cipherTransformation = "AES/";
    public int nCurPage = 0;
    public int nViewCnt = 9;

    /**
     * Message codes passed to obtainMessage and matched by the receiving Handler; every value in
     * this group is distinct.
     */
    public static final int LOG_NORMAL = 2008;
    public static final int MOVIE_AD = 2015;
    public static final int MOVIE_AD_NO = 2017;
    public static final int TOAST_MSG = 2004;
    public static final int LIST_THUMB_UPDATE = 2005;
    public static final int LIST_LIST = 2012;
    public static final int AD = 2001;
    public static final int LOG_ERROR = 2009;
    public static final int RESTART = 2002;
    public static final int NOTICE = 2006;
    public static final int LIST_RENEW = 2010;
    public static final int VIEW_RENEW = 2011;
    public static final int VIEW_HTO = 2014;
    public static final int LIST_IMAGE = 2013;
    public static final int FAIL_LOADING = 2007;
    public static final int GREEN = 2016;
    public static final int FALLBACK = 2018;

    /**
     * Created on the first Instance() call and not replaced afterwards.
     */
    private static AppData _instance = null;

    public String sNotice;
    public String sWhich;
    public List<ModSmall> listList;
    public List<String> lstWord;
    public String sOnlyTitle;
    public boolean bSearch;
    public List<ModSmall> listItem;
    public List<ModSJ> listModSJ;
    public String sCurSel;
    public boolean bStart;
    public int curItemNo;
    public int curI;
    public boolean bListActReady;
    public String src;
    public int subListPos;
    public Bitmap thumbnail;
    public List<Bitmap> bitmap;
    public boolean adlib;
    public List<LastData> listLast;
    public Boolean bDelLast;
    public List<String> listFav;
    public String featureKey;
    public String sss;
    public String pageKey;
    public boolean bNeedWatchAd;
    public List<linkPer> listLink;
    public boolean bView;
    public String lastUrl;
    public String feature;
    public String sTitle;
    public boolean bAdWait;
    public Date dtWatchAd;
    public boolean bClickList;
    public int nClickDaily;
    public boolean bReviewAsk;
    public long install;
    public String review;

    /**
     * Fixed database and table names; they are final but not static, so they are read through the
     * instance.
     */
    public final String dbName = "dbisupandowns";
    public final String tableInfo = "GINFO";
    public final String tableFav = "FAV";
    public final String tableAdView = "ADVIEW";
    public String sUrl;
    public boolean bLoadC;
    public boolean bLoading;
    public boolean bNotimode;
    public int nAdCnt;
    public int[] nCateCnt;
    public int nThreadCnt;
    public int nThreadCompCnt;

    /**
     * The DetailActivity handler receives LIST_LIST from setListList. The MainActivity handler set
     * by setmHandler receives VIEW_HTO, VIEW_RENEW, MOVIE_AD and MOVIE_AD_NO.
     */
    public void setlistHandler(DetailActivity.listHandler h) {
        listHandler = h;
    }

    public MainActivity.logHandler getmHandler() {
        return mHandler;
    }

    public void setmHandler(MainActivity.logHandler h) {
        mHandler = h;
    }

    public DetailActivity.listHandler getListHandler() {
        return listHandler;
    }

    private DetailActivity.listHandler listHandler;

    private Context context;

    private MainActivity.logHandler mHandler;

    /**
     * Returns the url of the first matching entry, or "" when nothing matches or listLink is
     * empty. sWhich must be non-null, because String.contains throws NullPointerException on a
     * null argument.
     */
    public String getLinkUrl() {
        String ret = "";
        for(int i =0; i<listLink.size(); i++) {
            if(listLink.get(i).group.contains(sWhich)) {
                ret = listLink.get(i).url;
                break;
            }
        }
        return ret;
    }

    /**
     * Same lookup as getLinkUrl, returning the date.
     */
    public String getLinkDate() {
        String ret = "";
        for(int i =0; i<listLink.size(); i++) {
            if(listLink.get(i).group.contains(sWhich)) {
                ret = listLink.get(i).date;
                break;
            }
        }
        return ret;
    }

    /**
     * Same lookup as getLinkUrl, returning the title.
     */
    public String getLinkTitle() {
        String ret = "";
        for(int i =0; i<listLink.size(); i++) {
            if(listLink.get(i).group.contains(sWhich)) {
                ret = listLink.get(i).title;
                break;
            }
        }
        return ret;
    }

    /**
     * Same lookup as getLinkUrl, returning thumbnailUrl.
     */
    public String getLinkThumbnailUrl() {
        String ret = "";
        for(int i =0; i<listLink.size(); i++) {
            if(listLink.get(i).group.contains(sWhich)) {
                ret = listLink.get(i).thumbnailUrl;
                break;
            }
        }
        return ret;
    }

    /**
     * The first call creates the instance and later calls return the same object, so every screen
     * shares its fields.
     */
    public static AppData Instance() {
        if(_instance == null) {
            _instance = new AppData();
        }
        return _instance;
    }

    /**
     * The constructor is private, so Instance() is the only way to get the object. It sets the
     * default values and allocates every list and the bitmap map, so callers can add entries
     * without null checks.
     */
    private AppData() {
        dataArr = new ArrayList<String>();
        cipherTransformation = cipherTransformation+"CBC/";
        install = -1;
        review = "false";
        bAdWait = false;
        listList = new ArrayList<>();
        lists = new ArrayList<String>();
        lstWord = new ArrayList<>();
        listGreet = new ArrayList<>();
        bitmap = new ArrayList<>();
        nClickDaily = 3;

        dtWatchAd = null;
        listLink = new ArrayList<linkPer>();
        sOnlyTitle = "";
        listFav = new ArrayList<>();
        listLast = new ArrayList<>();
        bNeedWatchAd = true;
        bView = false;
        listModSJ = new ArrayList<>();
        bSearch = false;
        mpBitmap = new TreeMap<String, Bitmap>();
        listItem = new ArrayList<>();
        bStart = false;
        bListActReady = false;
        adlib = false;
        bClickList = false;
        bReviewAsk = false;
        bLoadC = true;
        // Second half of the transformation string; see cipherTransformation.
        cipherTransformation = cipherTransformation+"PKCS5Padding";
    }
    /**
     * LastData, ModSmall and ModSJ are inner (non-static) classes, so creating one needs an
     * enclosing AppData, for example AppData.Instance().new LastData().
     */
    public class LastData{
        public String date;
        public String ep;
        public String title;
    }
    public class ModSmall{
        public ModSmall(){}
        public String link;
        public String date;
        public String title;
    }
    /**
     * The constructor allocates listArg, so sub-items can be added straight away.
     */
    public class ModSJ{
        public ModSJ(){
            listArg = new ArrayList<>();
        }
        public String cate;
        public String date;
        public String title;
        public String thumbUrl;
        public String ep;
        public String desc;
        public List<SubItem> listArg;
    }
    /**
     * A TreeMap keeps the bitmaps ordered by their string key.
     */
    public TreeMap<String, Bitmap> mpBitmap;

    /**
     * Sends VIEW_HTO to the main Handler with an empty string as obj; it does nothing before
     * setmHandler is called.
     */
    public void fail() {
        if(mHandler != null) {
            Message m = mHandler.obtainMessage(VIEW_HTO, "");
            m.sendToTarget();
        }
    }

    /**
     * The constructor starts every field as "", so the lookups above can call group.contains on
     * entries built here without a null check.
     */
    static class linkPer{
        public linkPer() {
            thumbnailUrl = "";            title = "";            date = "";            url = "";
            category = "";            name = "";            group = "";
        }
        public String title;        public String date;        public String url;        public String category;        public String name;        public String group;
        public String thumbnailUrl;
    }

    /**
     * Stores the item number before starting the task, so later readers of curItemNo, such as
     * setListList, see the new value. Any exception from creating or starting the task is
     * swallowed.
     */
    public void setList(int curItemNo) {
        this.curItemNo = curItemNo;
        try{
            ContentLoadTask cTask = new ContentLoadTask();
            cTask.execute("coco", "list");
        }catch (Exception e){ }
    }

    /**
     * Unlike setList, this method lets any exception from the task propagate to the caller.
     */
    public void setViewItem(String data) {
        ContentLoadTask cTask = new ContentLoadTask();
        cTask.execute(data, "viewItem");
    }

    public void writeLog(String e) {
    }
    public void writeErrorLog(String e) {
    }

    public List<String> lists;
    public ArrayList<String> dataArr;
    public List<String> listGreet;

    /**
     * Renders the full stack trace into a string and hands it, together with the message, to
     * writeErrorLog.
     */
    public void writeLog(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        writeErrorLog("Error : " + sw.toString()+" / "+e.getMessage());
    }

    /**
     * True exactly when getLinkUrl through getLinkThumbnailUrl would find a match.
     */
    public boolean isListPer() {
        boolean ret = false;
        for(int i =0; i<listLink.size(); i++) {
            if(listLink.get(i).group.contains(sWhich)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Stores the URL, then sends the same value as the message obj with VIEW_RENEW, so the Handler
     * receives what sUrl now holds.
     */
    public void setViewUrl(String sUrl) {
        this.sUrl = sUrl;
        if(mHandler != null) {
            Message m = mHandler.obtainMessage(VIEW_RENEW, sUrl);
            m.sendToTarget();
        }
    }

    public void movieAd() {
        if(mHandler != null) {
            Message m = mHandler.obtainMessage(MOVIE_AD);
            m.sendToTarget();
        }
    }

    public void movieAdNo() {
        if(mHandler != null) {
            Message m = mHandler.obtainMessage(MOVIE_AD_NO);
            m.sendToTarget();
        }
    }

    /**
     * curItemNo is autoboxed to an Integer to become the message obj.
     */
    public void setListList() {
        if(listHandler != null) {
            Message m = listHandler.obtainMessage(LIST_LIST, curItemNo);
            m.sendToTarget();
        }
    }
}
