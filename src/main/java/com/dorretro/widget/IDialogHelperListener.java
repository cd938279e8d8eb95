/*
 * Callback that passes a content string to an implementer so it can refresh.
 */
package com.dorretro.widget;

public interface IDialogHelperListener {
	public void refreshActivity(String content);
}
