/*
 * Does the app's network loading in the background and reports to the UI by sending messages
 * through the Handler kept in AppData; all shared state lives in the AppData singleton. The
 * arguments pick the job. With a second argument "s", it loads the page list, words, greetings and
 * content and sends NOTICE, FALLBACK or FAIL_LOADING. "list" waits for the list screen, "viewItem"
 * resolves a view URL, "initDDD" loads silently, and "refresh" or any other single word ends in
 * LIST_RENEW. Each page is fetched over HTTP, its body text is cut out between markers and
 * decrypted with pageKey, and several steps poll AppData flags with no time limit.
 */
package dkdk.kka.ikd.aaa;

import Decoder.BASE64Decoder;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

class ContentLoadTask extends AsyncTask<String, Void, String> {
    /**
     * Set when doInBackground fails and returns null, so onPostExecute can log the error from the
     * main thread.
     */
    private Exception exception;
    AppData data = AppData.Instance();

    private Handler mHandler;

    public ContentLoadTask() {
        // This Handler is captured once; writeLog uses it, while the other steps read
        // data.getmHandler() afresh each time.
        mHandler = data.getmHandler();
    }

    @Override
    protected String doInBackground(String... link) {

        try {
            // Two arguments mean a command named by link[1]; every command path ends by returning
            // "" at the end of this block.
            if (link.length > 1) {
                if(link[1].equals("s")){

                    try {

                        // link[0] is decrypted with featureKey into the URL of a page whose lines
                        // are page URLs, stored in data.lists.
                        loadPage(decrypt(link[0], data.featureKey) , data.lists);

                        // loadPage clears lists only after the fetch and the decrypt succeed, so a
                        // failed load leaves earlier entries; FALLBACK is sent only when the list
                        // is empty.
                        if(data.lists.size() < 1){
                            data.getmHandler().obtainMessage(AppData.FALLBACK).sendToTarget();
                            return "";
                        }

                        if(data.lists.size() > 0) {
                            // The first page holds the words: lines before the separator go to
                            // lstWord, lines after it become links in listLink. A false return is
                            // turned into an exception so the catch sends FAIL_LOADING.
                            if(!loadPage(data.lists.get(0), data.lstWord, data.listLink))
                                throw new Exception("words page not loaded");

                            // lstWord needs at least 7 lines; a shorter list throws here and the
                            // load ends in FAIL_LOADING.
                            if(data.lstWord.get(6).equals("NOTI"))
                                data.bNotimode = true;
                            else
                                data.bNotimode = false;

                            // Needs at least two entries in lists; with only one, the out-of-range
                            // get also ends in FAIL_LOADING.
                            if(!loadPage(data.lists.get(1), data.listGreet))
                                throw new Exception("greetings page not loaded");
                            // Emptied before the content pages append, so a reload replaces the
                            // items instead of adding to them.
                            data.listModSJ.clear();

                            for (int i = 2; i < data.lists.size(); i++){
                                loadContentPage(data.lists.get(i));
                            }
                        }
                        data.sNotice = "";

                        if(data.listGreet.size() > 0){
                            for(int i=0; i< data.listGreet.size(); i++){
                                // Each greeting line is followed by CRLF; for example,
                                // ["Hi","Bye"] becomes "Hi\r\nBye\r\n".
                                data.sNotice += data.listGreet.get(i) + "\r\n";
                            }
                        }

                        // Only a non-empty notice clears bLoading and sends NOTICE. With no
                        // greetings, the task returns "" without a message and leaves bLoading
                        // unchanged.
                        if(data.sNotice.length()>0) {
                            // wait until a UI handler has been registered
                            while (true) {
                                if (data.getmHandler() != null) {
                                    break;
                                }
                                Thread.sleep(500);
                            }
                            data.bLoading = false;
                            data.getmHandler().obtainMessage(AppData.NOTICE).sendToTarget();
                            return "";
                        }
                    }catch (Exception ex){
                        data.getmHandler().obtainMessage(AppData.FAIL_LOADING).sendToTarget();
                    }
                }else if(link[1].equals("list")){
                    getListSource(link[0]);
                } else if(link[1].equals("viewItem")){


                    // sWhich picks how the link is resolved: scraped through getDeliLink, or
                    // wrapped between lstWord[18] and lstWord[17]; otherwise it is kept as given.
                    if(data.sWhich.contains(data.lstWord.get(0))) {
                        link[0] = getDeliLink(link[0]);
                    }else if(data.sWhich.contains(data.lstWord.get(14))) {
                        link[0] = data.lstWord.get(18) + link[0] + data.lstWord.get(17);
                    }

                    data.setViewUrl(link[0]);
                }
                return "";
            }


            String sWhat = link[0];

            if(sWhat.equals("initDDD")){
                try {
                    // The same load as "s", but from data.feature, with no messages and no notice;
                    // any failure is dropped.
                    loadPage(decrypt(data.feature, data.featureKey), data.lists);
                    if(data.lists.size() >= 1){
                        loadPage(data.lists.get(0), data.lstWord);
                        loadPage(data.lists.get(1), data.listGreet);
                        data.listModSJ.clear();

                        for (int i = 2; i < data.lists.size(); i++){
                            loadContentPage(data.lists.get(i));
                        }
                    }
                }catch (Exception ex){

                }
                return "";
            } else if(sWhat.equals("refresh")){
                setListItem();
                return "";
            }


            if(data.listModSJ.size() < 1){
                // Content is loaded on demand from the third page when nothing is held yet; fewer
                // than three entries in lists throws, and onPostExecute logs the error.
                loadContentPage(data.lists.get(2));
            }

            getListFromJoo(sWhat);

            return "";
        } catch (Exception e) {
            this.exception = e;
            return null;
        }
    }

    private void getThumb(){
        try {
            while (true) {
                // Polls every 300 ms with no limit until bStart is set; only then is LIST_RENEW
                // sent, and only if a handler is registered.
                if (data.bStart) {
                    break;
                }
                Thread.sleep(300);
            }

            if (data.getmHandler() != null) {
                data.getmHandler().obtainMessage(AppData.LIST_RENEW, null).sendToTarget();
            }
        }catch (Exception e){}
    }

    private void setListItem(){
        try {
            while (true) {
                if (data.bStart) {
                    break;
                }
                Thread.sleep(300);
            }

            if (data.getmHandler() != null) {
                data.getmHandler().obtainMessage(AppData.LIST_RENEW, null).sendToTarget();
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns the text between the first sStart and the next sEnd after it, or "" if either is
     * missing; for example, findItem("<b>","</b>","x<b>hi</b>y") gives "hi".
     */
    private String findItem(String sStart, String sEnd,String src){
        String sRet = "";

        int nIndex = src.indexOf(sStart);
        if(nIndex >= 0){
            String temp = src;
            temp = temp.substring(nIndex+sStart.length());
            nIndex = temp.indexOf(sEnd);
            if(nIndex >= 0){
                sRet = temp.substring(0,nIndex);
            }
        }
        return sRet;
    }

    // works on data.src and leaves the rest after the found item there
    private String findItemInSrc(String sStart, String sEnd, String src){
        String sRet = "";
        // The argument is replaced by data.src, so callers must set data.src first.
        src = data.src;

        int nIndex = src.indexOf(sStart);
        if(nIndex >= 0){
            String temp = src;
            temp = temp.substring(nIndex+sStart.length());
            nIndex = temp.indexOf(sEnd);
            if(nIndex >= 0){
                sRet = temp.substring(0,nIndex);
                // The rest kept in data.src starts at sEnd itself. When nothing is found, data.src
                // is left unchanged, and getDeliLink relies on that to stop.
                data.src = temp.substring(nIndex);
            }
        }
        return sRet;
    }

    boolean loadPage(String link, java.util.List<String> lstArg, List<AppData.linkPer> links){
        boolean bRet = false;


        try {
            String str1;

            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(link);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            str1 = hc.execute(httpGet, responseHandler);



            str1 = findItem("articleBody'>\n", "\n<", str1);


            str1 = decrypt(str1, data.pageKey);

            lstArg.clear();

            // lines after the separator line describe links
            List<String> linkLines = new ArrayList<String>();
            // A text of one character or none yields no lines, yet links is still cleared below.
            if(str1.length() > 1) {
                String[] strAr = str1.split("\r\n");

                boolean bLinkArea = false;
                for (int i = 0; i < strAr.length; i++) {
                    // A line of 30 '=' signs divides the page; it is dropped, and every line after
                    // it describes a link.
                    if (strAr[i].equals("==============================")) {
                        bLinkArea = true;
                        continue;
                    }

                    if (bLinkArea)
                        linkLines.add(strAr[i]);
                    else
                        lstArg.add(strAr[i]);
                }
            }


            links.clear();
            for(int i=0; i< linkLines.size(); i++){
                // Each link line needs seven '!'-separated fields, in the order category, name,
                // group, url, date, title, thumbnailUrl. split drops trailing empty fields, so
                // "a!b!c!u!d!t!" yields six parts; that throws and makes the call return false
                // with links only partly filled.
                String[] sItem = linkLines.get(i).split("!");
                AppData.linkPer linkItem = new AppData.linkPer();
                linkItem.category = sItem[0];
                linkItem.name = sItem[1];
                linkItem.group = sItem[2];
                linkItem.url = sItem[3];
                linkItem.date = sItem[4];
                linkItem.title = sItem[5];
                linkItem.thumbnailUrl = sItem[6];
                links.add(linkItem);
            }

            bRet = true;

        }catch (Exception ex){

        }
        return bRet;

    }

    protected void loadContentPage(String link){
        try {
            // up to 10 attempts
            for(int k=0; k< 10 ;k++){
                if(initList(link)) {
                    return;
                }
                Thread.sleep(100);
            }

            data.getmHandler().obtainMessage(AppData.RESTART).sendToTarget();


        }catch (Exception e){

        }
    }

    private void getListSource(String str){
        try {
            while (true) {
                // Polls every 100 ms with no limit until the list screen sets bListActReady.
                if (data.bListActReady) {
                    break;
                }
                Thread.sleep(100);
            }

            data.setListList();

        }catch (Exception e){

        }
    }

    boolean loadPage(String link, java.util.List<String> lstArg){
        boolean bRet = false;


        try {
            String str1;

            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(link);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            str1 = hc.execute(httpGet, responseHandler);




            // This shorter marker also matches the end of "articleBody'>\n". Unlike the
            // three-argument overload, this one logs its failures through writeLog.
            str1 = findItem("cleBody'>\n", "\n<", str1);


            str1 = decrypt(str1, data.pageKey);

            lstArg.clear();

            if(str1.length() > 1) {
                // Every line, including a separator line, goes into lstArg.
                String[] strAr = str1.split("\r\n");

                for (int i = 0; i < strAr.length; i++) {
                    lstArg.add(strAr[i]);
                }
            }
            bRet = true;

        }catch (Exception ex){
            writeLog(ex);
        }
        return bRet;

    }

    String getDeliLink(String urls){
        String sUrl = "";

        // lstWord[4] is the URL prefix and lstWord[5] is the marker that precedes each candidate
        // link.
        urls = data.lstWord.get(4) + urls;


        try {
            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urls);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            String src = hc.execute(httpGet, responseHandler);


            // Turns JSON-escaped slashes back into plain ones so the links found are usable.
            src = src.replace("\\/", "/");

            String marker = data.lstWord.get(5);

            // keeps the last match
            while (true) {
                // Takes each run from the marker to the next quote and keeps the last one. For src
                // = aMx"bMy" with marker M, the first pass finds "x", the second finds "y", and
                // the loop then stops, returning "y".
                int nPos = src.indexOf(marker);
                if (nPos >= 0) {
                    data.src = src;
                    String sFound = findItemInSrc(marker, "\"", src);
                    // no closing quote after the marker: nothing more to find
                    if (data.src.equals(src)) break;
                    sUrl = sFound;
                    src = data.src;
                } else {
                    break;
                }
            }

        }catch (Exception ex){
            writeLog(ex);
        }
        return sUrl;

    }

    boolean initList(String urls){
        boolean bRet = false;
        try {
            String str;

            DefaultHttpClient hc = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(urls);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            str = hc.execute(httpGet, responseHandler);


            str = findItem("cleBody'>\n", "\n<", str);

            getContent(str);

            // getThumb waits for bStart, so initList blocks until the UI has started; it returns
            // true only when the fetch, the parse and this wait all complete.
            getThumb();

            bRet = true;

        }catch (Exception e){

        }
        return  bRet;
    }

    void getContent(String str) throws Exception {
        try {
            // The decrypted body is a JSON array of items; each item's listArg is itself a JSON
            // array stored as a string, so it is parsed a second time below.
            JSONArray jsonRoot = new JSONArray(decrypt(str, data.pageKey));
            // added only once the whole page is read, so a retry adds no entry twice
            List<AppData.ModSJ> items = new ArrayList<>();

            for(int i =0; i<jsonRoot.length(); i++){
                JSONObject jobj = jsonRoot.getJSONObject(i);

                AppData.ModSJ modf = AppData.Instance().new ModSJ();
                modf.cate = jobj.getString("cate");
                modf.title = jobj.getString("title");
                modf.desc = jobj.getString("desc");
                modf.ep = jobj.getString("ep");
                modf.date = jobj.getString("datetime");
                String[] dateParts = modf.date.split("T");
                // Keeps the part before the first 'T', so an ISO-style timestamp is cut down to
                // its date.
                modf.date = dateParts[0];



                JSONArray jsonLis = new JSONArray(jobj.getString("listArg"));
                for(int j=0; j<jsonLis.length(); j++) {
                    JSONObject jobjLis = jsonLis.getJSONObject(j);
                    SubItem arg = new SubItem();
                    arg.subTitle = jobjLis.getString("subTitle");
                    arg.url = jobjLis.getString("url");
                    // short urls fall back to the id
                    if(arg.url.length() <= 4){
                        arg.url = jobjLis.getString("id");
                    }
                    modf.listArg.add(arg);
                }

                items.add(modf);

                // dataArr keeps each title once across pages and retries, while listModSJ can hold
                // two items with the same title.
                if(!AppData.Instance().dataArr.contains(modf.title)) {
                    AppData.Instance().dataArr.add(modf.title);
                }
            }
            AppData.Instance().listModSJ.addAll(items);

        }catch (Exception e){
            // initList retries the page
            throw e;
        }
    }

    public static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(AppData.Instance().cipherTransformation);

        // the key is cut or zero-padded to 16 bytes and also used as IV
        byte[] key2 = new byte[16];
        byte[] key0 = key.getBytes("UTF-8");

        // Counts bytes, not characters: a 20-byte key keeps its first 16 bytes, and a 5-byte key
        // fills bytes 0 to 4; a multibyte character counts as more than one byte.
        int len = key0.length;
        if (key0.length > key2.length) {len = key2.length;}
        System.arraycopy(key0, 0, key2, 0, len);

        SecretKeySpec skeySpec = new SecretKeySpec(key2,"AES");
        IvParameterSpec iv = new IvParameterSpec(key2);

        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);


        BASE64Decoder base64decoder = new BASE64Decoder();
        // The input is Base64 text; a wrong key or bad padding makes doFinal throw, and callers
        // treat that as a failed page.
        byte[] encrText = base64decoder.decodeBuffer(text);

        return new String(cipher.doFinal(encrText), "UTF-8");
    }

    void getListFromJoo(String sWhat){

        try {

            // bSearch picks the branch, and both end by sending LIST_RENEW once bStart is set.
            if(data.bSearch){
                setListForSearch(sWhat);
            }else{
                setList(sWhat);
            }

        }catch (Exception ex){

        }
    }

    private void setList(String sWhat){
        try {
            while (true) {
                if (data.bStart) {
                    break;
                }

                Thread.sleep(300);
            }

            if (data.getmHandler() != null) {
                data.getmHandler().obtainMessage(AppData.LIST_RENEW, null).sendToTarget();
            }
        }catch (Exception e){

        }
    }

    private void setListForSearch(String sWhat){
        try {
            getThumb();
        }catch (Exception ex){
            writeLog(ex);
        }
    }

    /**
     * Formats the stack trace and message and sends them as LOG_NORMAL through the Handler
     * captured at construction; nothing is sent when that Handler was null.
     */
    public void writeLog(Exception ex) {
        StringWriter w = new StringWriter();
        ex.printStackTrace(new PrintWriter(w));

        writeLog("Error : " + w.toString() + " / " + ex.getMessage());
    }

    public void writeLog(String sLog) {

        try {

            if (mHandler != null) {
                mHandler.obtainMessage(AppData.LOG_NORMAL, sLog).sendToTarget();
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread and logs the exception stored when doInBackground returned null.
        if (exception != null) writeLog(exception);
    }
}
