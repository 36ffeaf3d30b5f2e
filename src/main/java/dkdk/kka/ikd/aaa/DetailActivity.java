/*
 * Shows the current item's title, its optional thumbnail and its link list, all read from the
 * shared AppData singleton. onCreate stores listHandler in AppData before it raises bListActReady.
 * A LIST_LIST message then carries an index into listModSJ, and the handler refills both the
 * adapter and the links list from that entry. A tapped row passes its subtitle and url to AppData.
 * The favourite button writes sOnlyTitle to the favourites table and to listFav.
 */
package dkdk.kka.ikd.aaa;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The links of the item tapped in MainActivity. The list arrives as LIST_LIST with the item's
 * index once bListActReady is set; a tapped link is resolved by ContentLoadTask and played by
 * MainActivity's handler.
 */
public class DetailActivity extends AppCompatActivity {
    AppData data = AppData.Instance();
    ArrayAdapter<String> linkAdapter;
    /**
     * Kept in step with linkAdapter: the handler fills both from the same listArg, so list row i
     * is links.get(i).
     */
    List<SubItem> links = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(data.sTitle);

        if (data.thumbnail != null) {
            ImageView imgThumb = findViewById(R.id.imgThumb);
            imgThumb.setImageBitmap(data.thumbnail);
            imgThumb.setVisibility(View.VISIBLE);
        }

        linkAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView lstLinks = findViewById(R.id.lstLinks);
        lstLinks.setAdapter(linkAdapter);
        lstLinks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The click index maps straight into links because the adapter rows were added in
                // the same order. sWhich and bClickList are set before setViewItem, which receives
                // only the url.
                SubItem item = links.get(index);
                data.sWhich = item.subTitle;
                data.bClickList = true;
                data.setViewItem(item.url);
            }
        });

        Button btnFav = findViewById(R.id.btnFav);
        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavourite();
            }
        });

        // Stored before bListActReady is raised, so the flag is never true while this screen's
        // handler is missing from AppData.
        data.setlistHandler(new listHandler());
        data.bListActReady = true;
    }

    @Override
    protected void onDestroy() {
        // the next item's task waits for the next screen
        data.bListActReady = false;
        super.onDestroy();
    }

    // FAV and listFav hold each title once; the drawer's favourites group shows listFav
    void addFavourite() {
        // Checking listFav first stops a second tap from inserting the same title again; the toast
        // shows the title either way.
        if (!data.listFav.contains(data.sOnlyTitle)) {
            SQLiteDatabase database = openOrCreateDatabase(data.dbName, 0, null);
            // The title is bound as a parameter, while the table name is concatenated from
            // data.tableFav.
            database.execSQL("INSERT INTO " + data.tableFav + " (title) Values (?);", new Object[]{data.sOnlyTitle});
            database.close();
            data.listFav.add(data.sOnlyTitle);
        }
        Toast.makeText(getBaseContext(), data.sOnlyTitle, Toast.LENGTH_SHORT).show();
    }

    public class listHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == AppData.LIST_LIST) {
                // msg.obj must be an Integer index within listModSJ; otherwise the cast or the get
                // throws.
                links = data.listModSJ.get((Integer) msg.obj).listArg;
                // Cleared before the adds, so each message replaces the rows instead of appending
                // to them.
                linkAdapter.clear();
                for (SubItem item : links) {
                    linkAdapter.add(item.subTitle);
                }
            }
        }
    }
}
