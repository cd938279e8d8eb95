/*
 * Lists messages, one row per Message, showing the sender, the text and a total, with an image
 * that opens a private chat with that sender. Rows use the view-holder pattern. Views are looked
 * up once when a row is inflated, cached in a holder stored as the tag, and refilled on every
 * bind.
 */
package com.dorretro.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.R;
import com.dorretro.util.MyUtil;
import com.zalrabex.chat.model.Message;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {
	
    public final class ViewHolder {
		public ImageView imgLeft;
		public ImageView imgRight;		
		public TextView title; 
	    public TextView info;
	    public TextView msgTotal;
	  
	} 

    private List<Message> mMessages;
    private Context mContext;
    
    /**
     * Stores the caller's list reference, so later edits to that list are what the adapter reads.
     */
    public MessageListAdapter(Context context, List<Message> messages) {
    	mContext = context;
    	mMessages = messages;
    }

    @Override
    public int getCount() {
        return (mMessages==null)?0:mMessages.size();
    }

    @Override
    public Object getItem(int position) { 
        return mMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	 ViewHolder holder = null;
    	    
         if (convertView == null) {
        	convertView = View.inflate(mContext, R.layout.list_item_message, null);
        	
        	ImageView ivImageView = (ImageView) convertView.findViewById(R.id.messagelist_imageview_portrait);
        	
        	holder = new ViewHolder();
        	holder.imgLeft = ivImageView;
        	
        	holder.title = (TextView) convertView.findViewById(R.id.messagelist_tv_messagelist_sender);
        	holder.info = (TextView) convertView.findViewById(R.id.messagelist_tv_msg);
        	holder.msgTotal = (TextView) convertView.findViewById(R.id.messagelist_tv_total);
        	holder.imgRight = (ImageView) convertView.findViewById(R.id.messagelist_imageview_go);
        	
            convertView.setTag(holder);
         } else {
            holder = (ViewHolder) convertView.getTag();
         }   	
    	
        if (holder != null) {
        	final Message message = mMessages.get(position);
        	holder.title.setText(message.getUserName());
        	holder.info.setText(message.getMessage());
			
			// Converting to a String matters: if getTotal returns an int, setText(int) would treat
			// it as a string resource id.
			holder.msgTotal.setText(String.valueOf(message.getTotal()));
			
			// A new listener is attached on each bind so that a recycled row opens the chat for
			// the message it now shows; the listener captures this bind's message.
			holder.imgRight.setOnClickListener(new View.OnClickListener() {

		      	 @Override
		       	    public void onClick(View v) {
		       	    	
		      		 MyUtil.gotoPrivateChatActivity(mContext, message.getUserName());
		       			        			
		      	 	}
		      	 
		        });
        }
        return convertView;
    }
	
}
