/*
 * Adapts a list of server users to a flat list. Each row shows the user's portrait, name, a fixed
 * info text, and a right-hand image that opens a dialog with the user's name. Row views are
 * inflated once and their child views cached in a ViewHolder tag for reuse.
 */
package com.dorretro.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.sfsUtil;

import java.util.List;

import sfs2x.client.entities.User;

public class UserListAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<User> mUsers;
	
	public UserListAdapter(Context context, List<User> users) {
		this.mContext = context;
		this.mUsers = users;
	}

	@Override
	public int getCount() 
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mUsers == null ? 0 : mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child view lookups happen only when a row is inflated, and recycled rows reuse the
		// cached holder.
		if ( convertView == null ) {
			convertView = View.inflate(mContext, R.layout.list_item_user, null);
			ImageView ivImageView = (ImageView) convertView.findViewById(R.id.userlist_imageview_sender);
			
			holder = new ViewHolder();
			holder.imgLeft = ivImageView;
			holder.title = (TextView) convertView.findViewById(R.id.userlist_tv_user_item);
			holder.info = (TextView) convertView.findViewById(R.id.userlist_tv_user_description);
			holder.imgRight = (ImageView) convertView.findViewById(R.id.userlist_imageview_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if ( holder != null ) {
			final User user = mUsers.get(position);
			// The portrait URL is built from the shared client, the user's name and a fixed base
			// URL, then loaded into the row's image at every bind.
			String portraitUrl = sfsUtil.getProfileUrl(ChatApplication.sfsClient,user.getName(),"http://static.chat.example:8080/profile/upload/");
			ChatApplication.imageLoader.DisplayImage(portraitUrl, holder.imgLeft,70);
			holder.title.setText(user.getName());
			holder.info.setText(" addition info here");
			// The listener is set again on each bind so a recycled row opens the dialog for its
			// current user.
			holder.imgRight.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					DialogHelper.showInfo(mContext, "Title", user.getName());
				}
			});
		} 
		
		return convertView;
	}
	
	public final class ViewHolder {
		public ImageView imgLeft;
		public TextView title;
		public TextView info;
		public ImageView imgRight;
	}

}
