/*
 * Stand-in for the ad library's banner view AdView: not the real view; written for this project from its
 * callers. It fetches no ads: loadAd records the request and shows a plain placeholder text, destroy clears it.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public static final String PLACEHOLDER = "Advertisement";

	private AdRequest mRequest;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void loadAd(AdRequest request) {
		mRequest = request;
		setText(PLACEHOLDER);
	}

	/** The request of the last loadAd, or null before it and after destroy. */
	public AdRequest getAdRequest() {
		return mRequest;
	}

	public void destroy() {
		mRequest = null;
		setText("");
	}
}
