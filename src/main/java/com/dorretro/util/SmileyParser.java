/*
 * Once per process, builds a map from smiley text to drawable id and one regex that matches any of
 * the texts. It then marks each match in a message with an image span. init must run first,
 * because getInstance returns null until then. The spans load their images through the stored
 * application context, which a later init replaces.
 */
package com.dorretro.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.dorretro.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the smiley texts of a message, such as ":-)", into their images. The texts come from the
 * array default_smiley_texts and their drawables, in the same order, from default_smiley_images.
 */
public class SmileyParser {

	protected static final String TAG = "SmileyParser";

	private static SmileyParser sInstance;

	/**
	 * Null until init has run.
	 */
	public static SmileyParser getInstance() {
		return sInstance;
	}

	/**
	 * The tables are read once. A later call only takes the newer context, which the image spans
	 * load their drawables from.
	 */
	public static void init(Context context) {
		if (sInstance == null) {
			// The application context is kept instead of the caller's, so the static instance does
			// not hold on to a closed screen.
			sInstance = new SmileyParser(context.getApplicationContext());
		} else {
			sInstance.mContext = context.getApplicationContext();
		}
	}

	private Context mContext;
	public String[] mSmileyTexts;
	public HashMap<String, Integer> mSmileyToRes;
	private Pattern mPattern;

	private SmileyParser(Context context) {
		mContext = context;
		mSmileyTexts = mContext.getResources().getStringArray(R.array.default_smiley_texts);
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
	}

	private HashMap<String, Integer> buildSmileyToRes() {
		TypedArray images = mContext.getResources().obtainTypedArray(R.array.default_smiley_images);
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(mSmileyTexts.length);
		// Pairs text and image by position; the loop stops at the shorter array, so extra entries
		// in the longer one get no map entry.
		for (int i = 0; i < mSmileyTexts.length && i < images.length(); i++) {
			smileyToRes.put(mSmileyTexts[i], images.getResourceId(i, 0));
		}
		// A TypedArray must be recycled once read so it goes back to the shared pool.
		images.recycle();
		return smileyToRes;
	}

	/**
	 * One alternation of all the smiley texts, each quoted, e.g. "(\Q:-)\E|\Q:-(\E)".
	 */
	private Pattern buildPattern() {
		// Three chars per text is only a starting capacity; the builder grows as needed.
		StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);
		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replace the extra '|' with a ')'
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		// Alternation tries the texts in array order, so where one text starts another (say ":"
		// and ":-)"), whichever comes first in the array wins.
		return Pattern.compile(patternString.toString());
	}

	/**
	 * Every smiley text in the text is replaced by an image span of its drawable.
	 */
	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			int resId = mSmileyToRes.get(matcher.group());
			// The matcher's offsets fit the builder because the builder starts as a copy of text;
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image.
			builder.setSpan(new ImageSpan(mContext, resId), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return builder;
	}
}
