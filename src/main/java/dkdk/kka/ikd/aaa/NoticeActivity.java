/*
 * Shows the notice text from the shared AppData as a dialog-style screen. While AppData.bLoading
 * is set, it hides both buttons, shows a progress bar and starts a thread that closes the screen
 * once bLoading turns false. Otherwise OK opens the link at lstWord index 7, or just closes the
 * screen in notice mode. Back presses never close it.
 */
package dkdk.kka.ikd.aaa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

public class NoticeActivity extends Activity {
    /**
     * The same singleton the rest of the app uses, so flags set elsewhere are seen here.
     */
    AppData data = AppData.Instance();
    public NoticeActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.onceagain);

        TextView txtNotice = findViewById(R.id.txtNotice);
        txtNotice.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // lstWord index 8 is used as the text size. It must parse with Integer.valueOf, or
        // onCreate throws NumberFormatException. With fewer than nine entries, size 15 is used.
        if(data.lstWord != null && data.lstWord.size() > 8) {
            txtNotice.setTextSize(Integer.valueOf(data.lstWord.get(8)));
        }else{
            txtNotice.setTextSize(15);
        }
        txtNotice.setTextColor(Color.DKGRAY);
        txtNotice.setText(data.sNotice);
        Button btnOk = findViewById(R.id.btnOkNoti);
        Button btnClose = findViewById(R.id.btnClose);
        if(data.bLoading) {
            btnClose.setVisibility(View.INVISIBLE);
        }else{
            btnClose.setVisibility(View.VISIBLE);
        }
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                NoticeActivity.this.finish();
            }
        });

        ProgressBar progress = findViewById(R.id.progressLoading);
        if(data.bLoading){
            progress.setVisibility(ProgressBar.VISIBLE);
            btnOk.setVisibility(View.INVISIBLE);
        }else{
            progress.setVisibility(ProgressBar.INVISIBLE);
            btnOk.setVisibility(View.VISIBLE);
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View View) {
                if(data.bNotimode){
                    NoticeActivity.this.finish();
                    return;
                }

                // Any failure here, such as lstWord having fewer than eight entries or no app
                // handling the URI, is swallowed and the screen stays open.
                try{

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(data.lstWord.get(7)));
                    startActivity(intent);

                } catch (Exception e){}

            }
        });
        // With this flag the window also receives ACTION_OUTSIDE events for touches outside its
        // bounds.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        if(data.bLoading) {
            thread.start();
        }
    }

    /**
     * super is not called, so Back only shows the snackbar and never closes the activity.
     */
    @Override
    public void onBackPressed() {
        snackMsg("잠시만 기다려주세요.");
    }

    void snackMsg(String msg) {
        try{
            Snackbar.make(findViewById(R.id.rlPop), msg, Snackbar.LENGTH_LONG).show();
        }catch (Exception e){}
    }

    /**
     * Returning false on ACTION_DOWN declines the gesture, so the later events of that touch
     * aren't delivered here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        data.writeLog(e.toString());
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return false;
        }
        return super.onTouchEvent(e);
    }

    // Closes the notice once loading has finished
    Thread thread = new Thread() {
        // Checks bLoading every 200 ms. An interrupt ends the loop without finishing the activity.
        public void run() {
            try {
                while(true) {
                    sleep(200);
                    if(!data.bLoading) {
                        finish();
                        break;
                    }
                }
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }
    };
}
