/*
 * Backs an ExpandableListView with string groups and string children. listdataheader gives the
 * group order, and ltDataChildren maps each group title to its child strings. Every child lookup
 * goes title-first: it takes the header at groupPosition, then that header's list, so both
 * collections must use identical title strings. A row reuses convertView when one is given and
 * otherwise inflates list_group or list_item; either way only its text and style are set. Ids are
 * plain positions and are reported as not stable.
 */
package dkdk.kka.ikd.aaa;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class DrawerListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listdataheader;
    /**
     * Held by reference, not copied, so later edits to the caller's header list or map show up
     * after notifyDataSetChanged.
     */
    private HashMap<String, List<String>> ltDataChildren;

    public DrawerListAdapter(Context context, List<String> listdataheader,
                 HashMap<String, List<String>> ltDataChild) {
        this.context = context;
        this.listdataheader = listdataheader;
        ltDataChildren = ltDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Throws NullPointerException when the group title has no entry in ltDataChildren, and
        // IndexOutOfBoundsException when childPosition is past the end of that title's list.
        return this.ltDataChildren.get(this.listdataheader.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final String childText = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params on list_item's root are not
            // applied.
            convertView = infalInflater.inflate(R.layout.list_item, null);
        }

        TextView txtListChild = convertView
                .findViewById(R.id.lblListItem);

        txtListChild.setText(childText);
        txtListChild.setTextSize(16);
        return convertView;
    }

    @Override public int getChildrenCount(int groupPosition) {
        // Stays 0 when the lookup throws, for example for a group title missing from the map or a
        // position past the headers, so such a group shows no children.
        int ret = 0;

        try{
            ret = this.ltDataChildren.get(this.listdataheader.get(groupPosition)).size();
        }catch (Exception ex){

        }

        return ret;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listdataheader.get(groupPosition);
    }

    @Override public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listdataheader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        // A null typeface with BOLD selects the default font family in bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
