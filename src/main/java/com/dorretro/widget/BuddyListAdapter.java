/*
 * Backs a list of buddies that shows either the unblocked or the blocked subset, chosen by a flag
 * set through setIsBlock. refreshData splits the incoming buddies into two internal lists, and
 * getCount, getItem and getView all read whichever list the flag selects. Each bound row shows the
 * buddy's name, an online marker and a portrait. A background thread looks up the portrait and
 * hands it back to the row's UI thread, which drops it if the row has since been rebound to
 * another buddy.
 */
package com.dorretro.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.zalrabex.util.Log;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.Buddy;

public class BuddyListAdapter extends BaseAdapter {
	
	public static final String TAG = "BuddyListAdapter";
	
	/**
	 * Looks up one buddy's portrait URL on its own thread; it keeps the holder and the name it was
	 * started for so the posted step can compare them.
	 */
	class RunnableGetJson implements Runnable{

		ViewHolder  holder ;
		String userName;
		
		public RunnableGetJson(ViewHolder pHolder, String pUserName){
			holder = pHolder;
			userName = pUserName;
		}
		
    	public void run() {
    		Log.i(TAG,"running in the thread" + getClass());
    		
    		if(holder.imgLeft!=null){
    			final String portraitUrl = ChatApplication.getUserProfileUrl(userName);
    			
    			Log.i(TAG,"running in the thread "+ portraitUrl);
    			// Only URLs containing ".jpg" are loaded; for any other result, including null,
    			// nothing is posted and the row's image is left as it is.
    			if(portraitUrl!=null && portraitUrl.indexOf(".jpg")>-1)	{
	    			// post runs the display step on the image view's UI thread, the same thread on
	    			// which getView writes holder.userName.
	    			holder.imgLeft.post(new Runnable() {
	    			     public void run() {
	    			    	 Log.i(TAG,"running in view.post " + getClass());
	    			         // The row may have been reused for another buddy since this lookup began.
	    			         if (userName.equals(holder.userName))
	    			         	ChatApplication.imageLoader.DisplayImage(portraitUrl, holder.imgLeft,70);
	    			     }});
    			}
    		}
    	}
    }
	
	private boolean isBlocked=false;
    private Context mContext;
    private List<Buddy> mFriends;
    private List<Buddy> mBlocks;
    
    public BuddyListAdapter(Context context, List<Buddy> buddys) {
    	mContext = context;
      	mFriends = new ArrayList<Buddy> ();
      	mBlocks = new ArrayList<Buddy> ();
    	refreshData(buddys);
    }
    
    /**
     * Clears both lists first, so repeated calls replace rather than append; each buddy goes to
     * exactly one list by isBlocked. It does not call notifyDataSetChanged.
     */
    public void refreshData(List<Buddy> buddys){
    	mFriends.clear();
    	mBlocks.clear();
    	for(Buddy buddy : buddys)
    	{
    		if(buddy.isBlocked())
    			mBlocks.add(buddy);
    		else
    			mFriends.add(buddy);
    	}
    }

    @Override
    public int getCount() {
    	int nCount=0;
    	if(isBlocked)
    	{
    		nCount = (mBlocks==null)?0:mBlocks.size();
    	}
    	else
    	{
    		nCount = (mFriends==null)?0:mFriends.size();
    	}
        return nCount;
    }

    @Override
    public Object getItem(int position) { 
        return isBlocked?mBlocks.get(position):mFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	
   	 	ViewHolder holder = null;
    	
        // A fresh row is inflated and its views cached in a holder kept as the view's tag;
        // recycled rows reuse that holder, so each bind must reset every field it shows.
        if (convertView == null) {
        	convertView = View.inflate(mContext, R.layout.list_item_buddy, null);
        	
        	ImageView ivImageView = (ImageView) convertView.findViewById(R.id.buddylist_imageview_portrait);
        	
    		holder = new ViewHolder();
        	holder.imgLeft = ivImageView;
        	
        	holder.title = (TextView) convertView.findViewById(R.id.buddylist_tv_message_sender);
        	holder.imgRight = (ImageView) convertView.findViewById(R.id.buddylist_imageview_message_email);
        	
            convertView.setTag(holder);
        } else {
           holder = (ViewHolder) convertView.getTag();
        }   	
    	
        if (holder != null) {
        	
        	final Buddy buddy = isBlocked?mBlocks.get(position):mFriends.get(position);
        	TextView tvUser = holder.title;
        	Drawable drawable = mContext.getResources().getDrawable(R.drawable.convo_new_message);
        	// Both branches set the drawables because a recycled row may still carry the marker
        	// from a buddy who was online.
        	if(buddy.isOnline())
        	{
        		tvUser.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        	}
        	else
        	{
        		tvUser.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        	}
        	holder.title.setText(buddy.getName());
        	
        	String userName = buddy.getName();
        	// Storing the name on the holder lets a late portrait result detect that this row now
        	// shows someone else.
        	holder.userName = userName;
        	
        	new Thread(new RunnableGetJson(holder,userName)).start();
        	
			holder.imgRight.setOnClickListener(new View.OnClickListener() {
		    	public void onClick(View v) {
		    		
				}

			});
        
        }
        return convertView;
    }
    
	public final class ViewHolder {

		public String userName;
		public ImageView imgLeft;
		public ImageView imgRight;
		public TextView title; 
	    public TextView info;
	    
	} 
	
	public void setIsBlock(boolean isBlock)
	{
		isBlocked = isBlock;
	}
	
}
