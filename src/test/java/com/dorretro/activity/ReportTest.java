/*
 * Checks both ways of reporting. One is the web page opened through MyUtil.gotoWebContentActivity
 * with a user name and a title. The other is the report screen, whose list of reasons sends a
 * report kept in Store.reports.
 */
package com.dorretro.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretro.AppTest;
import com.dorretro.ConfigSetting;
import com.dorretro.R;
import com.dorretro.util.MyUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Store;

/** Reporting a user. */
public class ReportTest extends AppTest {

	@Test
	public void reportPageAndReportedReason() {
		RoomListActivity rooms = login("ann");
		MyUtil.gotoWebContentActivity(rooms, "bob", "Why Report");
		WebContentActivity web = start(WebContentActivity.class, shadowOf(rooms).getNextStartedActivity());
		assertEquals("Why Report", ((TextView) web.findViewById(R.id.web_txtTitle)).getText().toString());
		// The page URL is ConfigSetting.WEB_URL with the user name in the query.
		assertEquals(ConfigSetting.WEB_URL + "/reportusers/?username=bob",
				shadowOf((WebView) web.findViewById(R.id.web_webview)).getLastLoadedUrl());
		// only Back leaves the page
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(web.isFinishing());
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(web.isFinishing());

		ReportUserActivity report = start(ReportUserActivity.class, withUser(ReportUserActivity.class, "bob"));
		ListView list = (ListView) report.findViewById(R.id.reportuser_listview);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			rows.append(texts(list.getAdapter().getView(i, null, list)));
		}
		// The list shows the report_reason array in order, one row each.
		assertEquals(String.join("|", report.getResources().getStringArray(R.array.report_reason)) + "|", rows.toString());

		// Position 2 is the reason "Harassment", as the stored report shows. The report holds
		// reporter, reported user and reason.
		list.performItemClick(null, 2, 2);
		await("report", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Store.reports.size());
		assertArrayEquals(new String[] { "ann", "bob", "Harassment" }, Store.reports.get(0));
	}
}
