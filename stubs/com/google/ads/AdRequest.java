/*
 * Stand-in for the ad library's AdRequest: not the real class; written for this project from its callers.
 * It carries nothing: loading it into the AdView stand-in only shows a placeholder.
 */
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
