/*
 * Backs a two-group expandable list in which group 0 shows messages and group 1 shows buddies with
 * their online state. initData must run first: it builds the group titles and empty lists that
 * every count and view call reads. notifyMyData, notifyMessage and notifyBuddys swap in new lists
 * and refresh the list. Each child row binds its text on the UI thread and starts a worker thread,
 * ThreadGetJson, which resolves the portrait URL and then posts the image load back to the row's
 * image view.
 */
package com.dorretro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.zalrabex.chat.model.Message;
import com.zalrabex.util.Log;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Buddy;

public class MessageUserListAdapter extends BaseExpandableListAdapter
{
	/**
	 * Group titles in display order: index 0 is the messages title and index 1 the friends-online
	 * title. These three lists are static, so every adapter instance reads and replaces the same
	 * data.
	 */
	public static List<String> mGroupList;
	public static List<Message> mMessages;
	public static List<Buddy> mBuddys;
	private final Context mContext;

	public MessageUserListAdapter(Context pContext)
	{
		mContext = pContext;
	}

	/**
	 * Each inner call fires notifyDataSetChanged, so one call refreshes the list twice.
	 */
	public void notifyMyData(List<Message> messages, List<Buddy> buddys)
	{
		notifyMessage(messages);
		notifyBuddys(buddys);
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list show up on the next
	 * refresh.
	 */
	public void notifyBuddys(List<Buddy> buddys)
	{
		mBuddys = buddys;
		notifyDataSetChanged();
	}

	public void notifyMessage(List<Message> messages)
	{
		mMessages = messages;
		notifyDataSetChanged();
	}

	/**
	 * Until this runs, mGroupList is null and getGroupCount throws. A second call replaces all
	 * three lists, and any list passed in through the notify methods is dropped.
	 */
	public void initData()
	{
		mGroupList = new ArrayList<String>();
		mGroupList.add(mContext.getString(R.string.strMessage));
		mGroupList.add(mContext.getString(R.string.strFriendsOnline));

		mMessages = new ArrayList<Message>();
		mBuddys = new ArrayList<Buddy>();
	}

	/**
	 * Clears in place, so a list handed over through notifyMessage or notifyBuddys is emptied for
	 * its owner too. Group titles are kept.
	 */
	public void initDataClear()
	{
		mMessages.clear();
		mBuddys.clear();
	}

	@Override
	public String getChild(int pGroupPosition, int pChildPosition)
	{
		String text;
		// Any position other than 0 falls through to the buddy list.
		if (pGroupPosition == 0) {
			text = mMessages.get(pChildPosition).toString();
		} else {
			text = mBuddys.get(pChildPosition).getName();
		}
		return text;
	}

	@Override
	public long getChildId(int pGroupPosition, int pChildPosition)
	{
		return pChildPosition;
	}

	@Override
	public int getChildrenCount(int pGroupPosition)
	{
		int count;
		// Same split as getChild: 0 counts messages, every other position counts buddies.
		if (pGroupPosition == 0) {
			count = mMessages.size();
		} else {
			count = mBuddys.size();
		}
		return count;
	}

	@Override
	public View getChildView(
			int pGroupPosition,
			int pChildPosition,
			boolean pIsLastChild,
			View pConvertView,
			ViewGroup pParent)
	{
		View childView = null;
		ViewHolder holder = null;

		if (pConvertView != null) {
			childView = pConvertView;
			holder = (ViewHolder) childView.getTag();
		}
		// The two groups inflate different layouts, so a recycled row is reused only if its tag
		// says it was built for the same group. Otherwise a fresh layout and holder are made.
		if (holder == null || pConvertView == null || holder.groupid != pGroupPosition) {
			holder = new ViewHolder();
			if (pGroupPosition == 0) {
				childView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_message,
						null);
				holder.groupid = 0;
				childView.setTag(holder);
			} else {
				childView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_user,
						null);
				holder.groupid = 1;
				childView.setTag(holder);
			}
		}
		if (holder.groupid == 0) {
			//Message
			final Message msg = mMessages.get(pChildPosition);
			// Captured for the portrait click dialog, which shows the message's toString.
			final String s = getChild(pGroupPosition, pChildPosition).toString();
			((TextView) childView.findViewById(R.id.messagelist_tv_messagelist_sender))
				.setText(msg.getUserName());
			((TextView) childView.findViewById(R.id.messagelist_tv_msg))
				.setText(msg.getMessage());
			((TextView) childView.findViewById(R.id.messagelist_tv_total))
				.setText(String.valueOf(msg.getTotal()));
			
			holder.imgLeft = (ImageView) childView
					.findViewById(R.id.messagelist_imageview_portrait);

			// A new thread starts on every bind, including rebinds of a recycled row.
			new Thread(new ThreadGetJson(holder,msg.getUserName())).start();
             
			// The listener is replaced on each bind, so the dialog shows the current row's
			// message.
			holder.imgLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					DialogHelper.showInfo(mContext, "Title", s);
				}
			});
			
		} else {
			//Friend
			final Buddy buddy = mBuddys.get(pChildPosition);
			final String s = getChild(pGroupPosition, pChildPosition).toString();
			TextView tvUser = (TextView) childView.findViewById(R.id.userlist_tv_user_item);
			tvUser.setText(s);
			
			// Used as the left icon of the name only when the buddy is online.
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.convo_new_message);
			TextView tvStatus = (TextView) childView.findViewById(R.id.userlist_tv_user_description);
			
			holder.imgLeft = (ImageView) childView
					.findViewById(R.id.userlist_imageview_sender);

			new Thread(new ThreadGetJson(holder,buddy.getName())).start();
			
			// Both branches set the compound drawables, so a recycled row never keeps the icon
			// from an online buddy.
			if ( buddy.isOnline() ) {
				tvStatus.setText("Online");
				tvUser.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			} else {
				tvStatus.setText("Offline");
				tvUser.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		return childView;
	}

	@Override
	public View getGroupView(
			int pGroupPosition,
			boolean pIsExpanded,
			View pConvertView,
			ViewGroup pParent)
	{
		View groupView;
		// Group rows share one layout, so any recycled view can be reused as-is.
		if (pConvertView != null) {
			groupView = pConvertView;
		} else {
			groupView = LayoutInflater.from(mContext).inflate(R.layout.list_item_message_group, null);
		}
		TextView title = (TextView) groupView
				.findViewById(R.id.userlist_tv_message_group_title);
		title.setText(getGroup(pGroupPosition));

		return groupView;
	}

	@Override
	public String getGroup(int pGroupPosition)
	{
		return mGroupList.get(pGroupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int pGroupPosition)
	{
		return pGroupPosition;
	}

	@Override
	public boolean isChildSelectable(int pGroupPosition, int pChildPosition)
	{
		return true;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}
	
	/**
	 * Runs off the UI thread. If the holder has an image view, it resolves the user's profile URL
	 * there, then posts the image load to that view so it runs on the UI thread.
	 */
	class ThreadGetJson implements Runnable{  
		private static final String TAG = "ThreadGetJson in MessageUserList";  
        ViewHolder holder;  
        String userName;
        public ThreadGetJson(ViewHolder pHolder,String username) {  
            this.holder = pHolder;  
            this.userName = username;
        }  
          
        @Override  
        public void run() {  
            Log.i(TAG,"running in the thread"+getClass());
  
            // The holder is read when the thread runs, not when it was created, so it uses
            // whatever image view the holder has at that moment.
            if (holder.imgLeft != null) {  
            	final String portraitUrl = ChatApplication  
						.getUserProfileUrl(userName);
                 
                Log.i(TAG, "running in the thread " + portraitUrl);
                // the image has to be set on the UI thread
                holder.imgLeft.post(new Runnable() {  
                    @Override  
                    public void run() { 
 
                        Log.i(TAG,"running in view.post "+getClass());  
                         
                        ChatApplication.imageLoader.DisplayImage(portraitUrl, holder.imgLeft,70);  
                    }  
                });
            }  
        }  
	};

	/**
	 * groupid records which group's layout the row was inflated for, and getChildView checks it
	 * before reuse. imgLeft is the portrait target.
	 */
	public final class ViewHolder
	{
		public int groupid;
		public ImageView img;
		public TextView title;
		public TextView info;
		public ImageView imgLeft;
	}
}
