/*
 * Robolectric tests of the knowledge screens. The outline lists chapters, and expanding a chapter
 * shows its sections; a chapter without sections opens its page directly. `KMinActivity` pages
 * load HTML from assets and turn with a sideways swipe across chapter borders, with toasts at both
 * ends. The sheet screens lead from parts to a chapter list to `KDetailActivity` pages. The tests
 * also check the time spent on the outline being reported, and a chapter list that must work from
 * its intent alone after `SheetActivity`'s static lists are lost. `row`, `clickRow` and `swipe`
 * act on visible rows and on the page's `WebView` and then idle the main looper.
 */
package com.galsadex.mRescue.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TextView;

import com.galsadex.mRescue.AppTestSupport;
import com.galsadex.mRescue.MainActivity;
import com.galsadex.mRescue.R;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

	@Test
	public void theOutlineOpensASectionAndASwipeTurnsThePageAcrossChapters() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppTestSupport.click(main, R.id.navigation_knowledge);
		KOutlineActivity outline = AppTestSupport.openNext(main, KOutlineActivity.class);
		AbsListView list = outline.findViewById(R.id.expandableListView);
		assertEquals("一、心肺复苏", row(list, 0));
		assertEquals("二、胸痛急救", row(list, 1));
		assertEquals("三、气道异物梗阻", row(list, 2));

		// Expanding chapter 1 puts its sections below it, so row 2 is now its second section.
		clickRow(list, 0);
		assertEquals("2、胸外按压", row(list, 2));
		clickRow(list, 2);
		KMinActivity page = AppTestSupport.openNext(outline, KMinActivity.class);
		assertEquals("1.2 胸外按压", AppTestSupport.text(page, R.id.title));
		// The section's page comes from the assets under its section number.
		assertEquals("file:///android_asset/knowledge/1.2.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// Swiping right to left (400 to 150) goes to the next page, and at a chapter's last
		// section it moves on to the next chapter's first section.
		swipe(page, 400, 150);
		assertEquals("1.3 人工呼吸", AppTestSupport.text(page, R.id.title));
		swipe(page, 400, 150);
		assertEquals("2.1 识别危险的胸痛", AppTestSupport.text(page, R.id.title));
		// Swiping left to right goes back across the chapter border.
		swipe(page, 150, 400);
		assertEquals("1.3 人工呼吸", AppTestSupport.text(page, R.id.title));
	}

	@Test
	public void aChapterWithoutSectionsOpensItsPageAndTheEndsHaveNoFurtherPage() {
		KOutlineActivity outline = Robolectric.buildActivity(KOutlineActivity.class).setup().get();
		AbsListView list = outline.findViewById(R.id.expandableListView);
		// Chapter 3 has no sections, so clicking its row opens its page directly.
		clickRow(list, 2);
		KMinActivity last = AppTestSupport.openNext(outline, KMinActivity.class);
		assertEquals("3 气道异物梗阻", AppTestSupport.text(last, R.id.title));
		swipe(last, 400, 150);
		// At the last page, a next swipe shows the no-next toast and stays on the page.
		assertEquals(AppTestSupport.string(R.string.k_no_next), ShadowToast.getTextOfLatestToast());
		swipe(last, 150, 400);
		// Going back from chapter 3 lands on the last section of chapter 2.
		assertEquals("2.2 胸痛发作时怎么办", AppTestSupport.text(last, R.id.title));

		clickRow(list, 0);
		// After chapter 1 is expanded, row 1 is its first section.
		clickRow(list, 1);
		KMinActivity first = AppTestSupport.openNext(outline, KMinActivity.class);
		assertEquals("1.1 判断意识", AppTestSupport.text(first, R.id.title));
		swipe(first, 150, 400);
		// At the first page, a previous swipe shows the no-previous toast.
		assertEquals(AppTestSupport.string(R.string.k_no_previous), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sheetsListThePartsAndOpenAChapterListOrAPage() {
		SheetActivity sheet = Robolectric.buildActivity(SheetActivity.class).setup().get();
		AbsListView parts = sheet.findViewById(R.id.listView);
		assertEquals(3, parts.getCount());
		// Each part row shows its number and title in separate views.
		assertEquals("第2部分", ((TextView) parts.getChildAt(1).findViewById(R.id.index)).getText().toString());
		assertEquals("胸痛急救", ((TextView) parts.getChildAt(1).findViewById(R.id.title)).getText().toString());

		clickRow(parts, 0);
		ChapterActivity chapter = AppTestSupport.openNext(sheet, ChapterActivity.class);
		assertEquals("第1部分心肺复苏", AppTestSupport.text(chapter, R.id.title));
		AbsListView sections = chapter.findViewById(R.id.listView);
		assertEquals(3, sections.getCount());
		clickRow(sections, 1);
		KDetailActivity page = AppTestSupport.openNext(chapter, KDetailActivity.class);
		assertEquals("1.2 胸外按压", AppTestSupport.text(page, R.id.title));
		assertEquals("file:///android_asset/knowledge/1.2.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

		// A part without sections opens its page directly instead of a chapter list.
		clickRow(parts, 2);
		KDetailActivity leaf = AppTestSupport.openNext(sheet, KDetailActivity.class);
		assertEquals("3 气道异物梗阻", AppTestSupport.text(leaf, R.id.title));
	}

	/** Leaving the knowledge outline sends module 3 and the seconds spent. */
	@Test
	public void leavingTheKnowledgeOutlineRecordsItsTime() {
		KOutlineActivity outline = Robolectric.buildActivity(KOutlineActivity.class).setup().get();
		// Advancing the main looper's clock by 3333 s makes that the time reported on leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3333));
		AppTestSupport.click(outline, R.id.title_back_img);
		assertTrue(outline.isFinishing());
		AppTestSupport.waitUntil("the statistic", () -> AppTestSupport.serverLog().contains("statistic: module 3 time 3333\n"));
	}

	private static String row(AbsListView list, int position) {
		// Converts an adapter position to a child index by subtracting the first visible position,
		// so it works only for rows on screen; the row view itself is the `TextView`.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition())).getText().toString();
	}

	private static void clickRow(AbsListView list, int position) {
		// Clicks through `performItemClick` with the row's view, position and id, as a tap on the
		// row would.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		// Idling runs any work the click posted, such as expanding a group or starting a screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A sideways fling over the page, as a finger makes it. */
	private static void swipe(Activity activity, float fromX, float toX) {
		WebView web = activity.findViewById(R.id.webView);
		// Down, a midway move, then up, spread over 100 ms at height 300; for example 400 to 150
		// moves through 275.
		long t = SystemClock.uptimeMillis();
		web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		web.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aChapterListRecreatedInANewProcessStillListsAndOpensItsPages() {
		SheetActivity sheet = Robolectric.buildActivity(SheetActivity.class).setup().get();
		clickRow(sheet.findViewById(R.id.listView), 0);
		Intent toChapter = AppTestSupport.waitForStarted(sheet);
		// the system killed the process: only the screen's intent is kept
		SheetActivity.filenames = null;
		// With both static lists cleared, the chapter list must build its sections and page links
		// from its intent alone.
		SheetActivity.titles = null;
		ChapterActivity chapter = AppTestSupport.open(toChapter);
		AbsListView sections = chapter.findViewById(R.id.listView);
		assertEquals(3, sections.getCount());
		clickRow(sections, 1);
		assertEquals(KDetailActivity.class.getName(), AppTestSupport.waitForStarted(chapter).getComponent().getClassName());
	}
}
