/*
 * Shows a list of report reasons loaded from a string-array resource, and when one is tapped it
 * posts the reporter's name, the reported user's name and that reason as a form on a background
 * task, then shows "success" or "error". The reported user comes from the "username" intent extra
 * read in onCreate. A Handler built in init routes UPDATE_UI and UPDATE_UI_UPLOADPIC messages to
 * profile display and upload-result handling. Photos returned to onActivityResult are uploaded by
 * UploadProfileTask, and updateAfterUpload parses the result. Both tasks share the one progress
 * dialog that init creates, so init must run before any task starts.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.dorretro.widget.ReportUserListAdapter;
import com.zalrabex.chat.model.UserProfile;
import com.zalrabex.util.Log;
import com.zalrabex.util.NetUtil;
import com.zalrabex.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import sfs2x.client.entities.Buddy;
import sfs2x.client.requests.buddylist.AddBuddyRequest;

public class ReportUserActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, IGetProfileCallback {
	private static final String TAG = "ReportUserActivity";

	/**
	 * Name of the user being reported, taken from the "username" extra; it stays "" when no extras
	 * arrive and is then sent as username2.
	 */
	String userName = "";
	String pass = "";
	String email = "";

	String aboutMe = "";
	/**
	 * Set to true only by Callback.refreshActivity, after the about-me field has been made
	 * writable.
	 */
	boolean mIsEditAboutMe = false;
	Button btnBack;
	Button btnSave;
	Button btnAddUser;
	Button btnDeleteUser;

	TextView mUserName;
	EditText mFirstName;
	EditText mLastName;
	EditText mBirth;
	EditText mAboutme;
	ListView lv;
	ReportUserListAdapter mAdapter;

	List<String> mReasons;
	ImageView mProfilePic;
	UserProfile mUserProfile;

	Bitmap mBitmapProfilePic;
	/**
	 * Shared by both AsyncTasks; it is null until init runs, which is why every show and dismiss
	 * is guarded.
	 */
	ProgressDialog mProgressDialog = null;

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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportuser);
		try {
			Bundle extras = getIntent().getExtras();
			// With no extras a message is shown, but the screen still initialises and any report
			// then carries an empty reported name.
			if (extras != null)
				userName = extras.getString("username");
			else
				Util.ShowMsg(this, "please select a user to report!");
		} catch (Exception ex) {

			Log.d(TAG, ex.getMessage());
		}


		init();

	}

	Handler mHandler;
	/**
	 * Message codes for mHandler: 11 carries a Bundle with username, firstname, birth, aboutme and
	 * portrait keys for setInfo(Bundle), and 12 carries the upload reply under "result".
	 */
	final static int UPDATE_UI = 11;
    final static int UPDATE_UI_UPLOADPIC=12;

	private void init() {
		MyUtil.setOnButtonBack(this, R.id.reportuser_button_back);

		btnSave = (Button) findViewById(R.id.reportuser_send);
		btnSave.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.reportuser_listview);
		lv.setOnItemClickListener(this);

		// Copied into a List for the adapter, in resource order, so the string at a tapped
		// position is exactly the text sent as the reason.
		String[] items = this.getResources().getStringArray(R.array.report_reason);
		mReasons = new ArrayList<String>();
		for (String str : items) {
			mReasons.add(str);
		}

		mAdapter = new ReportUserListAdapter(this, mReasons);
		lv.setAdapter(mAdapter);

		// Created in init, which runs from onCreate on the main thread, so handleMessage and the
		// view updates it triggers run on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_UI:
					Log.i(TAG, "UPDATE_UI");
					Bundle b = msg.getData();
					setInfo(b);
					break;
                case UPDATE_UI_UPLOADPIC:
                    Log.i(TAG, "UPDATE_UI after upload file to server!");
                    String result = msg.getData().getString("result");
                    updateAfterUpload(result);
                    break;
				}
			}
		};

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle("Please wait!");
			mProgressDialog.setMessage("Loading...");
			// Cancelable, so the user can close the dialog while a task runs; the task still
			// finishes and dismisses it afterwards.
			mProgressDialog.setCancelable(true);
		}
	}

	/**
	 * Reached through refresh(), the profile callback, and fills the views straight from the
	 * profile's fields; the picture is loaded only when getFullUrl is non-empty.
	 */
	private void setInfo(UserProfile u) {
		String s = u.getUserName();
		mUserName.setText(s);

		s = u.getFirstName();
		mFirstName.setText(s);
		// Clears any key listener on the field.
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
			Bitmap bitmap = NetUtil.downloadImageFromNet(url);
			mProfilePic.setImageBitmap(bitmap);
		}
	}

	private void setInfo(Bundle bundle) {
		String userName = bundle.getString("username");
		String firstname = bundle.getString("firstname");
		String birth = bundle.getString("birth");
		String aboutme = bundle.getString("aboutme");
		String portrait = bundle.getString("portrait");

		mUserName.setText(userName);

		mFirstName.setText(firstname);
		mFirstName.setOnKeyListener(null);

		mLastName.setText("");
		mLastName.setOnKeyListener(null);

		mBirth.setText(birth);
		mBirth.setOnKeyListener(null);

		mAboutme.setText(aboutme);

		// The portrait file name from the bundle is appended to the fixed upload base path.
		String url = "http://static.servicehost.example:8080/profile/upload/"
				+ portrait;

		if (!url.equals("")) {
			Bitmap bitmap = NetUtil.downloadImageFromNet(url);
			mProfilePic.setImageBitmap(bitmap);
		}

	}



	/**
	 * Maps null and the literal text "null" in any case to "", so JSON nulls read back as "null"
	 * show as empty fields; for example "NULL" becomes "" while "Ann" is unchanged.
	 */
	private String isNull(String str) {
		if (str == null)
			str = "";
		else if (str.equalsIgnoreCase("null"))
			str = "";
		return str;
	}

	private void setInfo(String json) {
		try {
			// All five getString calls run before any view is touched, so one missing key throws
			// JSONException and leaves every field unchanged.
			JSONObject bundle = new JSONObject(json);
			String userName = bundle.getString("username");
			String firstname = bundle.getString("firstname");
			String birth = bundle.getString("birth");
			String aboutme = bundle.getString("aboutme");
			String portrait = bundle.getString("portrait");

			mUserName.setText(userName);
			mFirstName.setText(isNull(firstname));
			mFirstName.setOnKeyListener(null);
			mLastName.setText("");
			mLastName.setOnKeyListener(null);
			mBirth.setText(isNull(birth));
			mBirth.setOnKeyListener(null);
			mAboutme.setText(isNull(aboutme));

			String url = "http://static.servicehost.example:8080/profile/upload/" + portrait;
			if (!url.equals("")) {
				// Loading is handed to the shared image loader, which is given the target view.
				ChatApplication.imageLoader.DisplayImage(url, mProfilePic);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// send data to server and get result from server
	String getJsonFromUrl(String[] data) {
		String html = "";
		try {
			String url = "http://app.servicehost.example:8000/reportusers/";
			HttpClient hc = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("username1", data[0]));
			params.add(new BasicNameValuePair("username2", data[1]));
			params.add(new BasicNameValuePair("reason", data[2]));

			// The three fields are sent form-encoded as UTF-8.
			HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
			httppost.setEntity(httpentity);
			HttpResponse rp = hc.execute(httppost);
			if (rp.getStatusLine().getStatusCode() == 200) {
				html = EntityUtils.toString(rp.getEntity());
			}
		} catch (Exception ex) {

			Log.d(TAG, "send report user error:" + ex.getMessage());

		}
		return html;
	}

	void getUserInfoByJson(String userName) {

	}

	void sendReportUser() {
		// The global profile is copied into a new object, so the edited fields are overlaid on the
		// copy and the global profile is untouched until the dialog acts on it.
		UserProfile up = new UserProfile();
		up.clone(ChatApplication.mUserProfile);

		up.setFirstName(mFirstName.getText().toString());
		up.setLastName(mLastName.getText().toString());
		up.setBirthdate(mBirth.getText().toString());
		up.setAboutme(mAboutme.getText().toString());

		DialogHelper.saveProfileDialog(this, up);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.reportuser_send:
			sendReportUser();
			break;
		default:
			break;
		}
	}

	private void addUserBuddy(String userName2) {
		Buddy b = sfsClient.getBuddyManager().getBuddyByName(userName2);
		// A request is sent when there is no buddy by that name or only a temporary one; a
		// permanent buddy gets a message instead.
		if (b == null || (b != null && b.isTemp())) {
			AddBuddyRequest request = new AddBuddyRequest(userName);
			sfsClient.send(request);
		} else
			Util.ShowMsg(this, "The user is already your buddy!");
	}


	@Override
	public void refresh(UserProfile up) {
		setInfo(up);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. A camera result is passed on to cropping, and a
		// PHOTO_PICKED_WITH_DATA result carries the Bitmap in the "data" extra.
		if (resultCode == RESULT_OK) {
			try {
				switch (requestCode) {
				case ImgUtil.CAMERA_WITH_DATA:
					// crop the photo
					ImgUtil.doCropPhoto(this, ImgUtil.mCurrentPhotoFile);
					break;
				case ImgUtil.PHOTO_PICKED_WITH_DATA:
					// cropped photo: upload it as the new profile picture
					Bitmap photo = (Bitmap) data.getParcelableExtra("data");
					mBitmapProfilePic = photo;

					new UploadProfileTask().execute(mBitmapProfilePic);

					Log.d(TAG, "set new photo");
					break;
				}

				// Runs after either branch, so on the camera branch it shows whatever bitmap was
				// picked earlier, if any.
				if (mBitmapProfilePic != null)
					mProfilePic.setImageBitmap(mBitmapProfilePic);

			} catch (Exception ex) {

				Log.d(TAG, "Get Profile error:" + ex.getMessage());
			}
		}
	}


	/**
	 * Expects "success:<name>" or "error:<text>" and takes the part after the first colon; for
	 * example "success:abc.jpg" stores "abc.jpg" as the portrait. The two checks use contains and
	 * are independent, so a reply containing both words runs both branches.
	 */
	public void updateAfterUpload(String result) {
		if (result.contains("success")) {
			String[] r = result.split(":");
			String profileImageName = r[1];

			ChatApplication.mUserProfile.setPortrait(profileImageName,
					"http://static.servicehost.example:8080/profile/upload/");

			DialogHelper.showInfo(this, "Upload Profile pic Success!", r[1]);

			sfsUtil.updateProfileRequest(this, ChatApplication.sfsClient,
					ChatApplication.mUserProfile, 3);
		}

		if (result.contains("error")) {
			DialogHelper.showInfo(this, "Update Profile Error!",
					result.split(":")[1]);
		}

		Log.i(TAG, "updateAfterUpload " + result);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			Log.d(TAG, "Listview OnItemClick");

			String reason = (String) parent.getItemAtPosition(position);

            // The order must match the indexes getJsonFromUrl reads: current user, reported user,
            // then reason.
            String[] data = { ChatApplication.mUserName, userName, reason };

			new reportUserTask().execute(data);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the shared dialog, uploads the bitmap for the current user on a worker thread, then on
	 * the UI thread passes a non-null reply to updateAfterUpload and dismisses the dialog.
	 */
	private class UploadProfileTask extends AsyncTask<Bitmap, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Bitmap... params) {
			String result = PostFile.sendFileToServer("http://servlet.servicehost.example:8080/profile/uploadprofile",
					ChatApplication.getCurrentUserName(), params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				updateAfterUpload(result);
			}

			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}

	}

	private class reportUserTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			String result = getJsonFromUrl(urls);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// getJsonFromUrl returns "" rather than null on failure, so failures reach the
				// error branch; only a body equal to "success", ignoring case, counts as success.
				if(result.equalsIgnoreCase("success")){
					Util.ShowMsg(ReportUserActivity.this, "success");
				}else{
                    Util.ShowMsg(ReportUserActivity.this, "error");
				}

			}
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		}
	}

	
	
	/**
	 * On refreshActivity it makes the about-me field writable and sets mIsEditAboutMe; the text
	 * argument is not used.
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
