/*
 * Feeds an ExpandableListView from a list of ComInfo: each group shows a company name, each child
 * one of its ProjectInfo entries by psName. Groups and children share the base_item_text layout,
 * reused or inflated in textView, and differ only in the padding set on each bind (36 dp left for
 * groups, 56 dp for children). setComInfo swaps the whole list and tells the view to refresh. Ids
 * are plain positions, so hasStableIds stays false.
 */
package com.ralrarix.android.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralrarix.android.base.R;
import com.ralrarix.android.base.entity.ProjectClassInfo;

import java.util.List;

/**
 * Companies as groups, their projects as children.
 */
public class ProjectListExpandAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private List<ProjectClassInfo.ComInfo> comInfo;

    public ProjectListExpandAdapter(Context context, List<ProjectClassInfo.ComInfo> comInfo) {
        this.context = context;
        this.comInfo = comInfo;
    }

    public void setComInfo(List<ProjectClassInfo.ComInfo> comInfo) {
        this.comInfo = comInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups; the other methods are only asked about positions below
        // this count.
        return comInfo == null ? 0 : comInfo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ProjectClassInfo.ProjectInfo> projects = comInfo.get(groupPosition).getProject();
        // A company with a null project list shows no children.
        return projects == null ? 0 : projects.size();
    }

    @Override
    public ProjectClassInfo.ComInfo getGroup(int groupPosition) {
        return comInfo.get(groupPosition);
    }

    @Override
    public ProjectClassInfo.ProjectInfo getChild(int groupPosition, int childPosition) {
        // No null check here: getChildrenCount gave 0 for a null list, so no child of such a group
        // is requested.
        return comInfo.get(groupPosition).getProject().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position ids shift when the list is swapped, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv = textView(convertView, parent);
        // Padding is reapplied on every bind, so a reused view always gets this row's inset.
        tv.setPadding(dp(36), dp(14), dp(14), dp(14));
        tv.setText(getGroup(groupPosition).getName());
        return tv;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView tv = textView(convertView, parent);
        tv.setPadding(dp(56), dp(12), dp(14), dp(12));
        tv.setText(getChild(groupPosition, childPosition).getPsName());
        return tv;
    }

    private TextView textView(View convertView, ViewGroup parent) {
        // Both branches cast without a check, so base_item_text's root view must be a TextView.
        return convertView != null ? (TextView) convertView
                : (TextView) LayoutInflater.from(context).inflate(R.layout.base_item_text, parent, false);
    }

    private int dp(int dp) {
        // Example: at density 2.0, dp(36) = round(72.0) = 72 px; at 1.5, dp(14) = round(21.0) = 21
        // px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true lets a tap on a project reach the list's child click listener.
        return true;
    }
}
