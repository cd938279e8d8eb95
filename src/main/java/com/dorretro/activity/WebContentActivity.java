/*
 * Shows a web page in a WebView, with a title bar and a back button. The page is chosen by the
 * "weburl" and "title" extras. onCreate reads the extras, and init binds the views, enables
 * JavaScript and attaches MyWebViewClient. That client shows mProgressDialog while a page loads
 * and dismisses it when the page finishes or fails. The Back key steps back through the WebView
 * history before it closes the activity.
 */
package com.dorretro.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorretro.R;
import com.zalrabex.util.Log;
import com.umeng.analytics.MobclickAgent;

public class WebContentActivity extends Activity implements View.OnClickListener {
	protected static final String TAG = "WebContentActivity";

	private Button mBtnBack;

	private WebView mWebView;
	private ProgressDialog mProgressDialog;
	private ImageView mImageViewSplash;

	private TextView mTextBar;

	private String title;

	private String mUrl;

	/**
	 * Keeps the dialog it was constructed with; init passes in the activity's own mProgressDialog,
	 * so both refer to one dialog.
	 */
	public class MyWebViewClient extends WebViewClient {
		private ProgressDialog mProgressDialog;

		public MyWebViewClient(ProgressDialog progressDialog) {
			mProgressDialog = progressDialog;
		}

		public boolean shouldOverviewUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 开始载入界面，显示进度框
			mProgressDialog.show();

		}

		// 当页面载入完毕
		public void onPageFinished(WebView view, String url) {
			// 关闭进度框
			mProgressDialog.dismiss();
		}

		// When a page fails to load, close the progress dialog
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			mProgressDialog.dismiss();

		}

	}

	private Handler mHandler = new Handler();
	
	public void onPause(){
	   super.onPause();
	   MobclickAgent.onPause(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		try {
			// With no extras at all, a fixed default URL and an empty title are used. If extras
			// exist but a key is missing, getString returns null for that value.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mUrl = extras.getString("weburl");
				title = extras.getString("title");
			} else {
				mUrl = "http://app.webchat.example:8000/";
				title = "";
			}
		} catch (Exception e) {
			// Only logs the failure; init still runs with whatever values were set.
			Log.d(TAG, e.getMessage());

		}
		init();

	}

	private void init() {
		mBtnBack = (Button) findViewById(R.id.web_button_back);
		mBtnBack.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.web_webview);
		
		mTextBar = (TextView) findViewById(R.id.web_txtTitle);
		mTextBar.setText(title);

		// Loaded pages may run JavaScript and open windows by script without a user gesture.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// The dialog must exist before setWebViewClient, because MyWebViewClient captures it in
		// its constructor.
		mProgressDialog = new ProgressDialog(WebContentActivity.this);
		mWebView.requestFocus();

		mWebView.setWebViewClient(new MyWebViewClient(mProgressDialog));
        
		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.loadUrl(mUrl);

	}

	// goback the last avtivity
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back with history goes back one page and consumes the key. Back with no history finishes
		// the activity and returns false. All other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.mWebView.canGoBack())) {
			this.mWebView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			handled = false;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_button_back:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog that init created, so it is not left showing after the activity is
		// destroyed.
		mProgressDialog.dismiss();

	}

}
