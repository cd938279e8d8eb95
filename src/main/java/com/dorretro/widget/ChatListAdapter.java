/*
 * Renders chat messages as speech-bubble rows whose layout depends on whether the message is the
 * current user's and whether the chat is private. getView works out both flags for each message
 * and reuses a recycled row only when its stored flag matches. Otherwise it builds a new row
 * through createNewItemView, then fills in the sender, portrait, smiley-decorated text and a
 * profile click. Bubble backgrounds come from setBubbleColor for the user's own rows and from
 * setBubbleColorOthers for everyone else.
 */
package com.dorretro.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.iab.IABConfig;
import com.dorretro.util.MyUtil;
import com.dorretro.util.PreferenceUtil;
import com.dorretro.util.SmileyParser;
import com.dorretro.util.sfsUtil;
import com.zalrabex.chat.model.Message;
import com.zalrabex.util.cache.BitmapManager;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	
	
    
	
    /**
     * Besides the cached views, the holder records the two flags its layout was built for, so
     * getView can tell whether a recycled row fits the next message, and it records the message
     * last bound to it.
     */
    public final class ViewHolder {
    	
    	public Message mMessage;
    	public View myView ;
    	public ImageView imgLeft;
		public ImageView imgRight;		
		public TextView title; 
	    public TextView info;
	    public TextView msgTotal;
	    public LinearLayout mBubble;
	    public boolean isMyselfMsg;
	    public boolean isRightBubble;	    
	    
	    
	} 
	

    private List<Message> mMessages;
    private Context mContext;
    public boolean mIsPrivateChat = false;
    
    private SmileyParser mSmileyParser;

    /**
     * SmileyParser.init runs before getInstance so the parser is ready for addSmileySpans; the
     * placeholder bitmap is set on the shared BitmapManager.INSTANCE rather than on this adapter.
     */
    public ChatListAdapter(Context context, List<Message> messages) {
    
        mContext = context;
        mMessages = messages;
        
        SmileyParser.init(context);
 
        mSmileyParser = SmileyParser.getInstance();
        
        BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.chat_portrait));
        
        
    }
    
    
    /**
     * Replaces the list reference and calls notifyDataSetChanged at once; the caller's list is
     * used as given.
     */
    public void updateData(List<Message> messages) {
    	
      	mMessages = messages;
    	notifyDataSetChanged();
    }
    
    public void setIsPrivateChat(boolean isPrivateChat){
    	mIsPrivateChat = isPrivateChat;
    }

    @Override
    public int getCount() {
        return (mMessages==null)?0:mMessages.size();
    }

    
    /**
     * True only in private chat, for messages whose sender matches the logged-in name ignoring
     * case, so "Bob" matches "bob"; in group chat every message goes on the left.
     */
    private boolean isRightBubble(Message msg){
    	
    	boolean bReturn = false;
    	if(msg.getUserName().equalsIgnoreCase(ChatApplication.mUserName) && mIsPrivateChat == true){
    		bReturn = true;
    	}
    	return bReturn;
    }
    
    private boolean isMyselfMsg(Message msg){
    	
    	boolean bReturn = false;
    	
    	if(msg.getUserName().equalsIgnoreCase(ChatApplication.mUserName) ){
    		bReturn = true;
    	}
    	
    	return bReturn;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        
    	final Message currentMsg = (Message) getItem(position);
    	
    	boolean isRight = isRightBubble(currentMsg);
    	boolean isMyMsg = isMyselfMsg(currentMsg);
    	
    
    	 ViewHolder holder = null;
    	    
         if (convertView == null) {
        	 holder = createNewItemView(isMyMsg, isRight);
        	 convertView = holder.myView;
         } else {
            holder = (ViewHolder) convertView.getTag();
            
        	// A recycled row is kept only if it was built for the same kind of message. Private
        	// chat compares the right-bubble flag and other chats the own-message flag, since
        	// those are the flags that choose the layout.
        	if(mIsPrivateChat){
        		
	        	if(holder.isRightBubble!= isRightBubble(currentMsg)){
	        		
	        		holder = createNewItemView(isMyMsg, isRight);
	        		 convertView = holder.myView;
	        	}
	        		
        	}
        	else{
        		if(holder.isMyselfMsg!= isMyselfMsg(currentMsg)){
	        		
	        		holder = createNewItemView(isMyMsg, isRight);
	        		 convertView = holder.myView;
	        	}
        	}
         }
         

    	
        if (holder != null) {
        	
        	final Message message = mMessages.get(position);
        	
        	holder.mMessage = message;
         	
        	String portraitUrl = "";
        	
        	final String userName = message.getUserName();
        	// The profile URL is built from the sender's name and a fixed base address. Only a URL
        	// containing ".jpg" is loaded; otherwise the default portrait resource is set, so a
        	// recycled row never keeps an older picture.
        	portraitUrl = sfsUtil.getProfileUrl(ChatApplication.sfsClient,message.getUserName() ,"http://images.example:8080/profile/upload/");
        	
        	if (portraitUrl!= null&& portraitUrl.indexOf(".jpg") > -1) {
        		
    			ChatApplication.imageLoader.DisplayImage(portraitUrl, holder.imgLeft, 32);
    		}
        	else {
				holder.imgLeft.setImageResource(R.drawable.a_default_profile_32);
        	}
        	
        	holder.title.setText(message.getUserName());
        	
          	CharSequence msg = mSmileyParser.addSmileySpans(message.getMessage());
        	holder.info.setText(msg);
			
			holder.msgTotal.setText("");
			
			holder.imgLeft.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			
	    			MyUtil.gotoProfileActivity(mContext,userName );
	    			
	    		}
	
	    	});
			
			holder.imgRight.setOnClickListener(new View.OnClickListener() {

	    		@Override
	    		public void onClick(View v) {
	    			
	
				}
	
	    	});
		
        }
        
        
        // After the reuse check the holder's flag matches the message, so own messages get the
        // preference-based color and others the per-sender color; setBubbleColorOthers reads
        // holder.mMessage, which is set above.
        if(holder.isMyselfMsg && isMyselfMsg(currentMsg))//set send bubble color by pref.
        {
        	 setBubbleColor(holder);
        	 	
        }
        else
        {
        	
        	setBubbleColorOthers(holder);
        }
        
        return convertView;
    }
    
    /**
     * Layout precedence is right bubble first, then private chat, then the group layout; for
     * example, someone else's message in a private chat gets the private layout. The new row is
     * colored at once, and getView may recolor it.
     */
    ViewHolder createNewItemView(boolean isMyselfMsg, boolean isRightBubble){
    	
    	
    	
		View convertView = null;
		
		if(isRightBubble){
			convertView = View.inflate(mContext, R.layout.list_entry_chat_right, null);
		}
		else if(mIsPrivateChat)
		{
			convertView = View.inflate(mContext, R.layout.list_entry_chat_private, null);
		}
		else {
			convertView = View.inflate(mContext, R.layout.list_entry_chat, null);
		}
    	
    	ViewHolder holder = new ViewHolder();

    	holder.isRightBubble = isRightBubble;
    	holder.isMyselfMsg = isMyselfMsg;
    	
    	holder.imgLeft = (ImageView)convertView.findViewById(R.id.message_sender_img);
    	holder.title = (TextView)convertView.findViewById(R.id.chat_message_sender);
    	holder.info = (TextView)convertView.findViewById(R.id.message_body);
    	holder.msgTotal = (TextView)convertView.findViewById(R.id.message_timestamp);
    	holder.imgRight = (ImageView)convertView.findViewById(R.id.message_receipt_img);
    	
    	holder.mBubble = (LinearLayout)convertView.findViewById(R.id.message_bubble);
    	
    	setBubbleColor(holder);
    	
    	
    	holder.myView = convertView;
    	convertView.setTag(holder);
    	
    	return holder;
    	
    }
    
    
	/**
	 * Starts from the default drawable and switches to the preference-selected one only for right
	 * bubbles or own messages, and only while IABConfig.isColorBubble() is true. For right bubbles
	 * both names have every "in_" replaced by "out_" before MyUtil.getXmlDrawableID turns them
	 * into resource ids.
	 */
	private void setBubbleColor(ViewHolder holder){
    	   	   	
    	String bubbleResString = PreferenceUtil.getString(ConfigSetting.PRE_COLOR_BUBBLE_KEY, ConfigSetting.DEFAULT_COLOR_BUBBLE);
		String defalutResString = ConfigSetting.DEFAULT_COLOR_BUBBLE;
    	
		if(holder.isRightBubble)
		{
			bubbleResString = bubbleResString.replace("in_", "out_");
			defalutResString = defalutResString.replace("in_", "out_");
		}
		
		int Buy_Color_ResID = MyUtil.getXmlDrawableID(mContext, bubbleResString);
		int Default_Color_ResID = MyUtil.getXmlDrawableID(mContext, defalutResString);
		
    	int id = Default_Color_ResID;
		
    	if(holder.isRightBubble){
    		
    		if (IABConfig.isColorBubble()) {
    			
    			id = Buy_Color_ResID;
    		}   	    		
    	}
    	else  if(holder.isMyselfMsg){
    		
    		if (IABConfig.isColorBubble()) {
    			
    			id = Buy_Color_ResID;
    		}
    	}
    		   	

    	holder.mBubble.setBackgroundDrawable(mContext.getResources().getDrawable(id));
        		   
   }
    
    /**
     * The candidate color name comes from sfsUtil by sender name. It is used only for left bubbles
     * whose sender passes sfsUtil.isBuyColorBubble; all other cases keep the default.
     */
    private void setBubbleColorOthers(ViewHolder holder){
    	   	   	    	
    	String userName = holder.mMessage.getUserName();
    	String bubbleResString = sfsUtil.getColorNameByUserName(userName);
    	
		String defalutResString = ConfigSetting.DEFAULT_COLOR_BUBBLE;
    	
		if(holder.isRightBubble)
		{
			bubbleResString = bubbleResString.replace("in_", "out_");
			defalutResString = defalutResString.replace("in_", "out_");
		}
		
		int Buy_Color_ResID = MyUtil.getXmlDrawableID(mContext, bubbleResString);
		int Default_Color_ResID = MyUtil.getXmlDrawableID(mContext, defalutResString);
		
    	int id = Default_Color_ResID;
    	
		if (!holder.isRightBubble && sfsUtil.isBuyColorBubble(userName)) {
			
			id = Buy_Color_ResID;
		}

    	holder.mBubble.setBackgroundDrawable(mContext.getResources().getDrawable(id));
   }

}
