/*
 * Full-screen WebView that loads AppData's sUrl with JavaScript on and filters what the page may
 * do. Navigation and every resource request pass through one WebViewClient, whose request-object
 * overloads turn the request into a url string and delegate to the string overloads. A url
 * containing "http" more than once is blocked from navigating, but as a resource it gets default
 * loading. Other navigations are allowed only for urls containing the link title or one of three
 * host words. A resource url that looks like a video stream is offered to an external player, and
 * this activity finishes once that player starts.
 */
package dkdk.kka.ikd.aaa;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebPlayerActivity extends AppCompatActivity {

    WebView webview;
    boolean bStart = false;
    AppData data = AppData.Instance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the window starts without status and navigation bars.
        this.hideSystemUI();

        setContentView(R.layout.activity_vv_passport);

        try {
            webview = findViewById(R.id.wbVideo);

            webview.setBackgroundColor(Color.TRANSPARENT);
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            webview.setWebViewClient(new WebViewClient() {
                boolean bPost = false;

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // count how often "http" occurs in the url
                    int nIndex =0;
                    String rest = url;
                    while(true) {

                        int nIndex2 = rest.indexOf("http");
                        if (nIndex2 >= 0) {
                            rest = rest.substring(nIndex2 + 3);
                            nIndex += 1;
                        }else{
                            break;
                        }
                    }

                    // Returning true cancels the navigation; false lets the WebView load the url
                    // itself. A url that embeds a second http address is always cancelled here,
                    // and so is any url that matches neither test below.
                    if(nIndex > 1)
                        return true;

                    // The value of getLinkTitle is matched as a substring anywhere in the url.
                    if(url.contains(data.getLinkTitle())){
                        return  false;
                    }else if(url.contains("rapidvideo") || url.contains("openload") || url.contains("streamango")){

                        return false;
                    }

                    return true;
                }


                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    String url = request.getUrl().toString();
                    return shouldOverrideUrlLoading(view, url);
                }


                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // count how often "http" occurs in the url
                    int nIndex =0;
                    String rest = url;
                    while(true) {

                        int nIndex2 = rest.indexOf("http");
                        if (nIndex2 >= 0) {
                            rest = rest.substring(nIndex2 + 3);
                            nIndex += 1;
                        }else{
                            break;
                        }
                    }

                    // For resources, the double-http case only skips the checks below and loads
                    // normally.
                    if(nIndex > 1)
                        return super.shouldInterceptRequest(view, url);

                    if(url.contains("favicon.ico")){
                        // Null means the WebView loads the favicon itself, which is the same as
                        // the default result.
                        return null;
                    }
                    // video streams are handed to an external player
                    if(url.contains("mime=true")||url.contains(".mp4") || url.contains(".mkv") || url.contains(".m3u8")){

                        Uri fileUri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setDataAndType(fileUri, "video/*");

                        try {
                            startActivity(intent);
                            // Reached only if startActivity did not throw.
                            WebPlayerActivity.this.finish();
                        } catch (ActivityNotFoundException e) {
                            // no video player: the page keeps the stream
                        }
                    }

                    return super.shouldInterceptRequest(view, url);
                }


                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Records whether the latest request was a POST, then delegates with the url
                    // only.
                    if( request.getMethod().equals("POST")) bPost = true;
                    else bPost = false;

                    return shouldInterceptRequest(view,request.getUrl().toString());
                }

            });

            webview.getSettings().setJavaScriptEnabled(true);

            // Any failure during setup, such as a missing view, is caught and ignored, so onCreate
            // still completes.
            webview.loadUrl(AppData.Instance().sUrl);
        }catch (Exception ex){

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        bStart = false;
    }

    /**
     * Immersive mode hides the status and navigation bars while the layout stays stable; a swipe
     * from the screen edge brings the bars back.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }
}
