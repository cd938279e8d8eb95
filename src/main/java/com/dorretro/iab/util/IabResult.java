/*
 * Pairs a billing response code with a message; success is decided only by comparing the code with
 * IabHelper's OK value, and toString renders the code through IabHelper.getResponseDesc.
 */
package com.dorretro.iab.util;

/**
 * The outcome of an in-app billing operation: a billing response code (0 is success; the helper's
 * own errors are negative, see IabHelper) and a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + IabHelper.getResponseDesc(mResponse) + ")";
	}
}
