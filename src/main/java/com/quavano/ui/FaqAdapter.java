/*
 * Adapts Faqtivity's groupItem and childItem lists to an expandable list. Groups are questions,
 * and childItem holds, at each group's position, the list of that group's children. The adapter
 * reads the activity's fields on every call and keeps no copy of its own. Group and child rows are
 * both built by bind, which reuses a recycled view when one is given and sets its text1.
 */
package com.quavano.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Questions of Faqtivity as groups, each with its answers as children. The activity's lists are
 * filled here, once, because nothing else calls setGroupData and setChildGroupData.
 */
public class FaqAdapter extends BaseExpandableListAdapter {
    private final Faqtivity activity;

    public FaqAdapter(Faqtivity activity) {
        this.activity = activity;
        // The empty check stops a second adapter on the same activity from appending the questions
        // and answers again.
        if (activity.groupItem.isEmpty()) {
            activity.setGroupData();
            activity.setChildGroupData();
        }
    }

    @Override
    public int getGroupCount() {
        return activity.groupItem.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each childItem entry is cast to List, so childItem must hold one list per group, in the
        // same order as groupItem.
        return ((List<?>) activity.childItem.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return activity.groupItem.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List<?>) activity.childItem.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions. Child ids repeat across groups, which is acceptable because a child
        // id only needs to be unique within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_expandable_list_item_1, getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition), convertView, parent);
    }

    private View bind(int layout, Object text, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(String.valueOf(text));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
