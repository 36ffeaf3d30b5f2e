/*
 * Array adapter for the video list. Each row inflates eoqkr, fills txt1 with the header, detail
 * and footer at that position, joined by spaces and cut to 21 characters, and fills txt2 with the
 * subtitle. The parallel lists must be at least as long as the header list the base class counts,
 * because getView indexes every one of them by position. getView also reads AppData to find the
 * first listModSJ entry whose cate equals sCurSel, then looks up a bitmap: by bitmapKeys in search
 * mode, otherwise by the first link url of an offset entry.
 */
package dkdk.kka.ikd.aaa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class VideoListAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private List<String> headers, subtitles, footers, details, bitmapKeys;
    private List<Integer> positions;

    public VideoListAdapter(Activity context, List<String> listHeaderTitle, List<String> listHeaderSize, List<String> bitmapKeys, List<Integer> positions, List<String> details, List<String> footers) {
        // The base class counts rows from listHeaderTitle, so getCount equals that list's size.
        super(context, R.layout.eoqkr, listHeaderTitle);
        this.context = context;
        this.headers = listHeaderTitle;
        this.subtitles = listHeaderSize;
        this.details = details;
        this.footers = footers;
        this.bitmapKeys = bitmapKeys;
        this.positions = positions;
    }

    @Override public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the view passed in for reuse is ignored.
        View rowView = inflater.inflate(R.layout.eoqkr, null, true);
        TextView txtTitle = rowView.findViewById(R.id.txt1);
        TextView txtSize = rowView.findViewById(R.id.txt2);

        AppData data = AppData.Instance();

        String s1 = headers.get(position);
        String s2 = details.get(position);
        String s3 = footers.get(position);

        // For example, "Title", "E01" and "HD" give "Title E01 HD", 12 characters, which is kept
        // whole; a longer string keeps only its first 21 characters.
        String s4 = s1 + " " + s2 + " " + s3;

        // the title is cut to at most 21 characters
        try {
            if (s4.length() > 21)
                s4 = s4.substring(0, 21);
        }catch (Exception ex){

        }

        txtTitle.setText(s4);
        txtTitle.setTextColor(Color.rgb(101,99,151));

        txtSize.setText(subtitles.get(position));
        txtSize.setTextColor(Color.DKGRAY);

        try {
            int pos2 = 0;
            // pos2 stays 0 when no entry's cate equals sCurSel; a null cate throws, and the catch
            // below handles it.
            for(int i =0; i< data.listModSJ.size(); i++){
                if(data.listModSJ.get(i).cate.equals(data.sCurSel)){
                    pos2 = i;
                    break;
                }
            }

            if(AppData.Instance().bSearch){
                Bitmap bitmap = AppData.Instance().mpBitmap.get(bitmapKeys.get(position));
                return rowView;
            }

            // The index is the page start (nCurPage * nViewCnt) plus the category's first index
            // plus the row. For example, page 2 with 10 per page, category at 3 and row 4 gives
            // 27. An index out of range throws and falls through to returning the row.
            Bitmap bitmap = AppData.Instance().mpBitmap.get(data.listModSJ.get(data.nCurPage * data.nViewCnt + pos2 + position).listArg.get(0).url);

        }catch (Exception e){

            e.getMessage();

        }

        return rowView;
    }

}
