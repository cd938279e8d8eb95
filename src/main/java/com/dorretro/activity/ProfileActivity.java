/*
 * Shows one chat user's profile: the user name from the starting intent, or the current user by
 * default, decides whether the screen is the user's own editable profile or someone else's with an
 * add-buddy button. init wires the views and starts DownloadJsonTask, which fetches the profile as
 * JSON off the UI thread and fills the fields through setInfo(String). On the user's own profile,
 * tapping the picture starts a photo pick, and onActivityResult hands the picked bitmap to
 * UploadProfileTask, whose result goes to updateAfterUpload. Both tasks share one progress dialog,
 * showing it before their work and dismissing it afterwards.
 */
package com.dorretro.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.ChatApplication;
import com.dorretro.R;
import com.dorretro.util.IGetProfileCallback;
import com.dorretro.util.ImgUtil;
import com.dorretro.util.MyUtil;
import com.dorretro.util.PostFile;
import com.dorretro.util.sfsUtil;
import com.dorretro.widget.DialogHelper;
import com.dorretro.widget.IDialogHelperListener;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;
import com.zalrabex.util.NetUtil;
import com.zalrabex.util.Util;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Buddy;
import sfs2x.client.requests.buddylist.AddBuddyRequest;

public class ProfileActivity extends BaseActivity implements View.OnClickListener,IGetProfileCallback{
	private static final String TAG = "ProfileActivity";
	
	ImageView mProfilePic;
	TextView mUserName;
	EditText mFirstName;
	EditText mLastName;
	EditText mBirth;
	EditText mAboutme;
	Button btnAddUser;
	Button btnDeleteUser;
	Button btnBack;
	Bitmap mBitmapProfilePic;
	Button btnSave;
	UserProfile mUserProfile;
	/**
	 * Name of the profile being shown; every own-profile check compares it, ignoring case, with
	 * the current user's name.
	 */
	String userName = "";
	String pass = "";
	String email = "";
	String aboutMe = "";
	/**
	 * Set once the user accepts the About Me edit dialog, so later touches no longer ask again.
	 */
	boolean mIsEditAboutMe = false;
	/**
	 * Created once in init and shared by DownloadJsonTask and UploadProfileTask.
	 */
	ProgressDialog mProgressDialog = null;
	Handler mHandler;
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile2);

		try {// the profile to show may be passed as "username"; defaults to the current user
			Bundle b = getIntent().getExtras();
			if (b != null) {
				userName = b.getString("username");
				if (userName == null)
					userName = ChatApplication.mUserName;
			} else
				userName = ChatApplication.mUserName;

		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}

		// init must run after userName is resolved, because it reads userName to choose read-only
		// fields, visible buttons and the profile to download.
		init();
	}
	private void init() {
		mProfilePic = (ImageView) findViewById(R.id.profile_profile_pic);		
		mProfilePic.setOnClickListener(this);
				
		mUserName = (TextView) findViewById(R.id.profile_tv_username);
	
		
		mFirstName = (EditText) findViewById(R.id.profile_first_name);
		mLastName = (EditText) findViewById(R.id.profile_last_name);
		mBirth = (EditText) findViewById(R.id.profile_birthdate);
		
		btnAddUser = (Button) findViewById(R.id.profile_button_invite_user);
		btnAddUser.setOnClickListener(this);
		
		btnDeleteUser = (Button) findViewById(R.id.profile_button_delete_user);
		
		btnBack= (Button) findViewById(R.id.profile_button_back);
		MyUtil.setOnButtonBack(this, R.id.profile_button_back);
		
		//only for current profile is read only
		if (userName.equalsIgnoreCase(ChatApplication.mUserName)){
			MyUtil.setTextEditReadonly(mFirstName);
			MyUtil.setTextEditReadonly(mBirth);
			
			btnAddUser.setVisibility(View.GONE);
			
		}else{
			btnAddUser.setVisibility(View.VISIBLE);			
		}
		
		mAboutme = (EditText) findViewById(R.id.profile_aboutme);
		// About Me always starts read-only; on the user's own profile the touch listener below can
		// make it writable.
		MyUtil.setTextEditReadonly(mAboutme);
		if (userName.equalsIgnoreCase(ChatApplication.getCurrentUserName()))
		{
			mAboutme.setOnTouchListener(new View.OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction() & MotionEvent.ACTION_MASK)
	                {
	                    case MotionEvent.ACTION_DOWN:
	                       
	                    	if (!mIsEditAboutMe)
	                    	{
	                    		Callback c = new Callback(ProfileActivity.this);
	                    		DialogHelper.showYesNoDialog(ProfileActivity.this, "", "Do you want to edit About Me", c);
	                    	}
	                        
	                }
	                // Returning false leaves the touch unconsumed, so the field still handles it
	                // normally after the dialog is shown.
	                return false;
	            }
	        });
		}
		
		btnSave= (Button) findViewById(R.id.profile_button);
		btnSave.setOnClickListener(this);
		// Each screen has its own handler. Code 11 fills the fields from a Bundle, and code 12
		// passes the "result" string to updateAfterUpload.
		mHandler = new Handler()
		{			
		    @Override
			public void handleMessage(Message msg)
		    {
		    	Bundle b ;
		    	switch(msg.what)
		    	{
			    	case 11:
			    	
						Log.i(TAG, "UPDATE_UI");
						b = msg.getData();
						setInfo(b);
						break;
					case 12:
						Log.i(TAG, "UPDATE_UI after upload file to server!");
						String result = msg.getData().getString("result");
						updateAfterUpload(result);
						break;
					default:
						break;
		    	}
		    }
		};
		 if (mProgressDialog == null)
         {
             mProgressDialog = new ProgressDialog(this);
             mProgressDialog.setTitle("Please wait!");
             mProgressDialog.setMessage("Loading...");
             mProgressDialog.setCancelable(true);
         }
		if (!userName.equalsIgnoreCase(ChatApplication.mUserName)){
			btnSave.setVisibility(View.GONE);		
		}
		// The argument becomes urls[0] in doInBackground.
		new DownloadJsonTask().execute(userName);
	}
	/**
	 * Fills the views from a UserProfile object, reached through refresh. The picture is fetched
	 * synchronously with NetUtil and set only when the profile's full URL is not empty.
	 */
	private void setInfo(UserProfile u){
		String s;
		s = u.getUserName();
		mUserName.setText(s);
		
		s = u.getFirstName();
		mFirstName.setText(s);

		mFirstName.setOnKeyListener(null);

		s = u.getLastName();
		mLastName.setText(s);
		mLastName.setOnKeyListener(null);
		
		s = u.getBirthdate();
		mBirth.setText(s);
		
		s = u.getAboutme();
		mBirth.setOnKeyListener(null);
		mAboutme.setText(s);
		
		String url = u.getFullUrl();
		if (!url.equals("")) {
			Bitmap bitmap; 
			bitmap = NetUtil.downloadImageFromNet(url);
			mProfilePic.setImageBitmap(bitmap);
		}

	}
	/**
	 * Fills the views from a Bundle with the keys username, firstname, birth, aboutme and
	 * portrait. The last name is always cleared, and the portrait name is appended to a fixed
	 * upload path, so the URL is never empty and a download is always attempted.
	 */
	private void setInfo(Bundle b){
		String userName="",firstname="",birth="",aboutme="",portrait="",url = "";
		userName = b.getString("username");
		firstname = b.getString("firstname");
		birth = b.getString("birth");
		aboutme = b.getString("aboutme");
		portrait = b.getString("portrait");
		mUserName.setText(userName);
		mFirstName.setText(firstname);

		mFirstName.setOnKeyListener(null);

		mLastName.setText("");
		mLastName.setOnKeyListener(null);
		
		mBirth.setText(birth);
		mBirth.setOnKeyListener(null);
		mAboutme.setText(aboutme);
		
		url = "http://static.chatapp.example:8080/profile/upload/"+portrait;
		if (!url.equals("")) {
			Bitmap bitmap; 
			bitmap = NetUtil.downloadImageFromNet(url);
			mProfilePic.setImageBitmap(bitmap);
		}

	}
	/**
	 * Maps null, or the text "null" in any case, to an empty string; for example "NULL" becomes
	 * "", while "Ann" is returned unchanged.
	 */
	private String isNull(String str)
	{
		if (str == null)
		{
			str = "";
		}
		else if (str.equalsIgnoreCase("null"))
		{
			str = "";				
		}
		return str;
	}
	/**
	 * Parses the downloaded JSON text. All five getString calls run before any view is touched, so
	 * a missing key throws JSONException before anything changes, and the views keep their old
	 * contents.
	 */
	private void setInfo(String str) { 
	    try { 
	      JSONObject b = new JSONObject(str);
	      String userName="",firstname="",birth="",aboutme="",portrait="",url = "";
	      userName = b.getString("username");
	      firstname = b.getString("firstname");
	      birth = b.getString("birth");
	      aboutme = b.getString("aboutme");
	      portrait = b.getString("portrait");
	      mUserName.setText(userName);
	      mFirstName.setText(isNull(firstname));

	      mFirstName.setOnKeyListener(null);

	      mLastName.setText("");
	      mLastName.setOnKeyListener(null);
	      
	      mBirth.setText(isNull(birth));
	      mBirth.setOnKeyListener(null);
	      mAboutme.setText(isNull(aboutme));
	      
	      url = "http://static.chatapp.example:8080/profile/upload/"+portrait;
			// No portrait keeps the current picture.
			if (!isNull(portrait).equals("")) {
				// Unlike the other setInfo overloads, the picture is loaded through the shared
				// image loader rather than downloaded on the spot.
				ChatApplication.imageLoader.DisplayImage(url, mProfilePic);
			}
				    
	    } catch (JSONException e) { 
	      e.printStackTrace(); 
	    } 	    			
			
	}
	 /**
	  * Fetches the profile JSON on a background thread, then applies it on the UI thread in
	  * onPostExecute.
	  */
	 private class DownloadJsonTask extends
     AsyncTask<String, Void, String>
     {

         @Override
         protected void onPreExecute()
         {
             super.onPreExecute();
             if (mProgressDialog != null)
             {
                 mProgressDialog.show();
             }
         }

         @Override
         protected String doInBackground(String... urls)
         {
             // urls comes from the execute() call: urls[0] is the user name.
             return getJsonFromUrl(urls[0]);
         }

         @Override
         protected void onPostExecute(String result)
         {
             // A null result, which getJsonFromUrl returns on any failure, leaves the views
             // unchanged but still dismisses the dialog.
             if (result != null){
         	   setInfo(result);
         	  
				}
             if (mProgressDialog != null)
             {
                 mProgressDialog.dismiss();
             }
         }
     }
	/**
	 * send request to get user info in json file format
	 * @param username
	 */
	 String getJsonFromUrl(String username){
		 // Builds the request URL from the user name and returns the response text; any exception
		 // is logged and null is returned instead.
		 String retSrc = null;
		 try {
			 String url = "http://app.chatapp.example:8000/user/"+username+".json";		
			 retSrc = NetUtil.getHtmlFromUrl(url);
		} catch (Exception e) {
			Log.d(TAG, "get json from url error:" + e.getMessage());
			e.printStackTrace();
		}
		 return retSrc;
	 }
	void getUserInfoByJson(String name){
	}
	void saveProfile(){
		// Starts from a copy of the stored profile, so fields this screen does not show keep their
		// stored values.
		UserProfile up = new UserProfile();
		up.clone(ChatApplication.mUserProfile);
		String str = "";
		
		str = mFirstName.getText().toString();
		up.setFirstName(str);
		
		str = mLastName.getText().toString();
		// The field is cleared on load, so an empty one keeps the stored last name.
		if (str.length() > 0)
			up.setLastName(str);
		
		str = mBirth.getText().toString();
		up.setBirthdate(str);
		
		str = mAboutme.getText().toString();
		up.setAboutme(str);
		// The edited copy is handed to DialogHelper, which receives it without this method saving
		// anything itself.
		DialogHelper.saveProfileDialog( this,  up);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_button_invite_user:
			addUserBuddy(userName);
			break;
		case R.id.profile_profile_pic:
			ImgUtil.doPickPhotoAction(this);
			break;
		case R.id.profile_button:
			saveProfile();
			break;
		default:
			break;
		}
	}

	private void addUserBuddy(String name) {
		 // If the name is already on the buddy list and is not a temporary buddy, the user is only
		 // told so. Otherwise, whether the entry is missing or temporary, an AddBuddyRequest is
		 // sent for the userName field.
		 Buddy mBuddy = sfsClient.getBuddyManager().getBuddyByName(name);
		 if (mBuddy != null && (mBuddy == null || mBuddy.isTemp() == false)) {
			 Util.ShowMsg(this, "The user is already your buddy!");
	        } else {
	            sfsClient.send(new AddBuddyRequest(userName));
	        }
	}

	@Override
	public void refresh(UserProfile up) {
		// Called through IGetProfileCallback with a profile object; it fills the views through the
		// UserProfile overload of setInfo.
		setInfo(up);
	}
	@Override
	 public void onActivityResult(final int requestCode, final int resultCode,
	                             final Intent data) {
	   
		// Results other than OK are ignored. PHOTO_PICKED_WITH_DATA expects the picture as the
		// "data" extra and starts the upload, while CAMERA_WITH_DATA passes the current photo file
		// on to cropping.
		if (resultCode == RESULT_OK) {
            try {
	            switch (requestCode) {
	            case ImgUtil.PHOTO_PICKED_WITH_DATA:
	                // A null data intent throws inside the try, so the failure is only logged and
	                // no upload starts.
	                Bitmap photo = data.getParcelableExtra("data");
	                mBitmapProfilePic = photo;
	                new UploadProfileTask().execute(mBitmapProfilePic);
	                Log.d(TAG, "set new photo");
	                break;
	            case ImgUtil.CAMERA_WITH_DATA:
	            	 ImgUtil.doCropPhoto(this,ImgUtil.mCurrentPhotoFile);
	                break;
	            default:
	                break;
	            }
	            // mBitmapProfilePic keeps the last picked picture, so after any OK result,
	            // including a camera result sent on to cropping, the preview shows the most recent
	            // pick if there is one.
	            if (mBitmapProfilePic != null) {
	            	mProfilePic.setImageBitmap(mBitmapProfilePic);
	            }
            } catch (Exception e) {
            	Log.d(TAG, "Get Profile error:" + e.getMessage());
            }       
		}
	}
	/**
	 * Expects a reply of the form word:value. For example, "success:abc.png" splits into
	 * ["success", "abc.png"], so abc.png becomes the portrait name, is shown to the user and is
	 * sent on through sfsUtil.updateProfileRequest. A reply that contains a keyword but no colon
	 * has no second part and throws.
	 */
	public void updateAfterUpload(String result)
	{
		if (result.contains("success")){
			String[] r = result.split(":");
			String profileImageName = r[1];
			ChatApplication.mUserProfile.setPortrait(profileImageName, "http://static.chatapp.example:8080/profile/upload/");
			DialogHelper.showInfo(this,"Upload Profile pic Success!",r[1] );
			sfsUtil.updateProfileRequest(this, ChatApplication.sfsClient, ChatApplication.mUserProfile, 3);
			
		}
		// This is a separate check, not an else, so a reply that contains both words runs both
		// branches.
		if (result.contains("error")){
			DialogHelper.showInfo(this, "Update Profile Error!", result.split(":")[1]);	
		}
		Log.i(TAG, "updateAfterUpload " + result);
	
	}
	/**
	 * Uploads the picked bitmap for the current user on a background thread and passes the
	 * server's reply to updateAfterUpload on the UI thread.
	 */
	private class UploadProfileTask extends AsyncTask<Bitmap, Void, String>
	{
	

	@Override
	protected void onPreExecute()
	{
	    super.onPreExecute();
	
	    if (mProgressDialog != null)
	    {
	        mProgressDialog.show();
	      }
	}

	@Override
	protected String doInBackground(Bitmap...params)
	{
	    // params comes from the execute() call: params[0] is the picture to upload.
		String path = PostFile.sendFileToServer("http://servlet.chatapp.example:8080/profile/uploadprofile",
				ChatApplication.getCurrentUserName(),
				params[0]);
		// Whatever PostFile returns goes straight to onPostExecute; a null value skips
		// updateAfterUpload.
		return path;
	 
	}

	@Override
	protected void onPostExecute(String result)
	{
	if (result != null){
	   updateAfterUpload(result);	 		
	}
	if (mProgressDialog != null)
	{
	    mProgressDialog.dismiss();
	}
	}
	}
	/**
	 * Receives the answer from the About Me yes/no dialog; refreshActivity makes the field
	 * writable and sets the flag that stops further prompts.
	 */
	private class Callback implements IDialogHelperListener {
        Context context;

        public Callback(Context context) {
            this.context = context;
        }

       
		@Override
		public void refreshActivity(String text) {
			MyUtil.setTextEditWritable(mAboutme);
			mIsEditAboutMe = true;
		}
    }


}
