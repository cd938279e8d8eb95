/*
 * Drives an expandable list of online friends from two static string lists that every instance
 * shares. initTestData fills them with one group title and fifty placeholder user names. It must
 * run before any group or child method, because until then both lists are null. Every group
 * returns the same child list, and recycled views are reused with only their text updated.
 */
package com.dorretro.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dorretro.R;

import java.util.ArrayList;
import java.util.List;

public class FriendOnlineListAdapter extends BaseExpandableListAdapter {
    /**
     * Static, so calling initTestData on any instance replaces the data that all instances see.
     */
    public static List<String> mGroupList ;
    public static List<String> mItemList;
    private final Context mContext;

    public FriendOnlineListAdapter(Context pContext) {
        mContext = pContext;
    }

    /**
     * Init sample data for the ExpandableListView
     */
    public void initTestData() {
        FriendOnlineListAdapter.mGroupList = new ArrayList<String>();
        FriendOnlineListAdapter.mGroupList.add("Friends Online");
        FriendOnlineListAdapter.mItemList = new ArrayList<String>();
        // Produces "User 0" through "User 49".
        for (int i = 0; i < 50; i++) {
            FriendOnlineListAdapter.mItemList.add("User " + i);
        }
    }

    @Override
    public String getChild(int pGroupPosition, int pChildPosition) {
        return mItemList.get(pChildPosition);
    }

    @Override
    public long getChildId(int pGroupPosition, int pChildPosition) {
        return pChildPosition;
    }

    @Override
    public int getChildrenCount(int pGroupPosition) {
        return mItemList.size();
    }

    @Override
    public View getChildView(int pGroupPosition, int pChildPosition, boolean pIsLastChild, View pConvertView,
            ViewGroup pParent) {
        View childView;
        if (pConvertView != null) {
            childView = pConvertView;
        } else {
        	childView = LayoutInflater.from(mContext).inflate(R.layout.list_item_user, null);
        }
        // findViewById runs on every bind because no holder is kept on the view.
        String s = getChild(pGroupPosition, pChildPosition).toString();
        ((TextView)childView.findViewById(R.id.userlist_tv_user_item)).setText(s);
        return childView;
    }

    @Override
    public View getGroupView(int pGroupPosition, boolean pIsExpanded, View pConvertView, ViewGroup pParent) {
        View groupView;
        if (pConvertView != null) {
            groupView = pConvertView;
        } else {
        	groupView = LayoutInflater.from(mContext).inflate(R.layout.list_item_user_group, null);
        }
        ((TextView)groupView.findViewById(R.id.userlist_tv_group_title)).setText(getGroup(pGroupPosition));
        return groupView;
    }

    @Override
    public String getGroup(int pGroupPosition) {
        return mGroupList.get(pGroupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public long getGroupId(int pGroupPosition) {
        return pGroupPosition;
    }

    @Override
    public boolean isChildSelectable(int pGroupPosition, int pChildPosition) {
        return true;
    }

    /**
     * The ids are the positions themselves, which stay stable only while the static lists are not
     * replaced.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }
}
