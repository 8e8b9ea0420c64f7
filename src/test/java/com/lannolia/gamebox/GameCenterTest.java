/*
 * Drives the game center screen under Robolectric against the test API server from AppTest.
 * Helpers launch the activity, read the game and played grids through their adapters and fake
 * drags on the pull-to-refresh scroll view. The tests cover the first page and paging of games,
 * the looping banner pager, the fallback to the database offline, the played-history row, the back
 * key's offer of the game box and the Wi-Fi preload. Most steps poll with waitFor, since loads
 * finish on network threads.
 */
package com.lannolia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lannolia.gamebox.db.DbService;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.service.WiFiPreloadService;
import com.lannolia.gamebox.ui.GameCenter;
import com.lannolia.gamebox.ui.GameRunActivity;
import com.lannolia.gamebox.view.BannerView;
import com.lannolia.gamebox.view.CanRefreshScrollView;
import com.lannolia.gamebox.view.MyGrideView;

import apistub.ApiServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GameCenterTest extends AppTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist when this
	 * returns.
	 */
	private static GameCenter launch() {
		return Robolectric.buildActivity(GameCenter.class).setup().get();
	}

	private static ListAdapter adapter(GameCenter activity, int gridId) {
		return ((MyGrideView) activity.findViewById(gridId)).getAdapter();
	}

	/**
	 * A grid with no adapter yet counts as empty, so polls can begin before the first data
	 * arrives.
	 */
	private static int count(GameCenter activity, int gridId) {
		ListAdapter adapter = adapter(activity, gridId);
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Inflates a fresh row, with no view to reuse, under the real grid as parent and reads one
	 * TextView from it.
	 */
	private static String rowText(ListAdapter adapter, int position, int viewId, ViewGroup parent) {
		return ((TextView) adapter.getView(position, null, parent).findViewById(viewId)).getText().toString();
	}

	/** A drag on the scroll view from one height to another, released there. */
	private static void drag(CanRefreshScrollView scroll, float fromY, float toY) {
		// All three events share one timestamp; only the y positions matter, and the up event ends
		// the drag at toY.
		long now = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, toY, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static void pullToRefresh(CanRefreshScrollView scroll) {
		// Scrolling to the top first lets the 300 px downward drag, from y 100 to 400, act as a
		// pull-down.
		scroll.scrollTo(0, 0);
		drag(scroll, 100, 400);
	}

	@Test
	public void firstLaunchShowsServerDataAndTheTipOnce() {
		GameCenter activity = launch();
		waitFor(() -> { return count(activity, R.id.view_game_list) == 20; });
		ListAdapter games = adapter(activity, R.id.view_game_list);
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.view_game_list);
		// 7919 stays as it is, 15838 is shown in units of ten thousand; an empty intro gets the placeholder
		assertEquals("7919人玩过", rowText(games, 0, R.id.tv_played_count, list));
		// 15838 / 10000 truncates to 1; rounding would have given 2.
		assertEquals("1万人玩过", rowText(games, 1, R.id.tv_played_count, list));
		assertEquals("暂无简介", rowText(games, 2, R.id.tv_game_intro, list));
		// With no play history in a fresh sandbox the played row is expected hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.ll_played).getVisibility());

		ViewPager pager = (ViewPager) ((BannerView) activity.findViewById(R.id.view_banner)).getChildAt(0);
		// three banners as [last, 1, 2, 3, 1, 2], showing the first real one
		assertEquals(6, pager.getAdapter().getCount());
		// Item 0 is the copy of the last banner, so the pager starts on item 1, the first real
		// one.
		assertEquals(1, pager.getCurrentItem());

		View tip = activity.findViewById(R.id.tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		// The tip's dismissal is expected to persist: the second launch below finds it hidden.
		activity.findViewById(R.id.tipImage).performClick();
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals("游戏中心已经添加到桌面啦！", ShadowToast.getTextOfLatestToast());

		// Ids 2 and 3 are the personal and ranking buttons that CommonTitleView adds to the title
		// bar.
		activity.findViewById(2).performClick();
		assertEquals("进入个人中心", ShadowToast.getTextOfLatestToast());
		activity.findViewById(3).performClick();
		assertEquals("进入排行榜", ShadowToast.getTextOfLatestToast());

		GameCenter again = launch();
		waitFor(() -> count(again, R.id.view_game_list) == 20);
		assertEquals(View.GONE, again.findViewById(R.id.tip).getVisibility());
	}

	@Test
	public void bannersAdvanceWrapAroundAndOpenTheGameAndStopWithTheScreen() {
		ActivityController<GameCenter> screen = Robolectric.buildActivity(GameCenter.class).setup();
		GameCenter activity = screen.get();
		BannerView bannerView = (BannerView) activity.findViewById(R.id.view_banner);
		waitFor(() -> bannerView.getChildCount() > 0);
		ViewPager pager = (ViewPager) bannerView.getChildAt(0);
		ViewGroup dots = (ViewGroup) bannerView.getChildAt(1);
		// one dot a page; the three copies' dots are hidden
		assertEquals(View.GONE, dots.getChildAt(0).getVisibility());
		// With three banners, dots 1 to 3 belong to the real pages and dots 0, 4 and 5 to the
		// copies.
		assertEquals(View.VISIBLE, dots.getChildAt(3).getVisibility());
		assertEquals(View.GONE, dots.getChildAt(4).getVisibility());

		// Moving from item 1 to 2 with no input shows the banner timer is running.
		waitFor(() -> pager.getCurrentItem() == 2);
		// Setting the copy at 5 lands on real item 2, and the copy at 0 on real item 3, the last
		// banner, so neither copy is left showing.
		pager.setCurrentItem(5);
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(3, pager.getCurrentItem());

		// Runs pending main-thread work so the pager's page views exist before they are searched.
		ShadowLooper.idleMainLooper();
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((Banner) pager.getChildAt(i).getTag()).getName().equals("新游预告")) {
				page = pager.getChildAt(i);
			}
		}
		page.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameRunActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("新游预告", ((Banner) started.getSerializableExtra("banner")).getName());

		// After full teardown the item must stay put for 3.5 s, showing the timer stopped with the
		// screen.
		screen.pause().stop().destroy();
		int shown = pager.getCurrentItem();
		runFor(Duration.ofMillis(3500));
		assertEquals(shown, pager.getCurrentItem());
	}

	@Test
	public void gameListPagesRefreshesAndComesBackFromTheDatabase() {
		GameCenter activity = launch();
		CanRefreshScrollView scroll = (CanRefreshScrollView) activity.findViewById(R.id.view_game_center);
		waitFor(() -> count(activity, R.id.view_game_list) == 20);
		// The footer under the list reports the load-more state; here more pages remain.
		assertEquals("上拉加载更多", scroll.view_copyright.getText().toString());
		// Each poll scrolls again to a bottom far past the content, which clamps to the end and
		// keeps asking for the next page until 20 + 20 + 5 = 45 games show.
		waitFor(() -> {
			scroll.scrollTo(0, 1000000);
			return count(activity, R.id.view_game_list) == 45;
		});
		// page 3 of 3 is the last: no more load-more
		assertEquals("没有更多了", scroll.view_copyright.getText().toString());

		pullToRefresh(scroll);
		// The refresh is already running right after the drag, before any reply.
		assertTrue(scroll.isRefreshing());
		// A refresh replaces the list with the first page: 45 rows drop back to 20.
		waitFor(() -> count(activity, R.id.view_game_list) == 20 && !scroll.isRefreshing());

		// next launch, offline: banners and the first page come from the database
		setNetwork(null);
		GameCenter offline = launch();
		waitFor(() -> count(offline, R.id.view_game_list) == 20);
		assertEquals(6, ((ViewPager) ((BannerView) offline.findViewById(R.id.view_banner)).getChildAt(0))
				.getAdapter().getCount());
		// No failure toast: the offline launch is expected to fall back quietly to what the online
		// launches stored.
		assertFalse(ShadowToast.showedToast("刷新失败"));
	}

	@Test
	public void offlineLoadsFailAndAFailedLoadMoreShowsTheError() {
		// Offline with nothing stored yet in this sandbox, the first launch can only fail.
		setNetwork(null);
		launch();
		waitForToast("刷新失败");

		setNetwork(ConnectivityManager.TYPE_MOBILE);
		GameCenter activity = launch();
		CanRefreshScrollView scroll = (CanRefreshScrollView) activity.findViewById(R.id.view_game_center);
		waitFor(() -> count(activity, R.id.view_game_list) == 20);
		// Going offline after the first page makes the next load-more fail.
		setNetwork(null);
		waitFor(() -> {
			scroll.scrollTo(0, 1000000);
			return "加载失败，上拉重试".equals(scroll.view_copyright.getText().toString());
		});
		// The failed page adds nothing; the 20 rows already shown stay.
		assertEquals(20, count(activity, R.id.view_game_list));
		// back online, a pull up at the bottom retries
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		// A drag up from y 400 to 100 at the bottom is the retry gesture; it adds page 2, for 40.
		drag(scroll, 400, 100);
		waitFor(() -> count(activity, R.id.view_game_list) == 40);
	}

	@Test
	public void pullToRefreshAfterALoadMoreFromTheDatabaseStartsAgainFromPageOne() {
		GameCenter first = launch();
		CanRefreshScrollView firstScroll = (CanRefreshScrollView) first.findViewById(R.id.view_game_center);
		// Loads at least two pages online so both are stored for the next launch.
		waitFor(() -> {
			firstScroll.scrollTo(0, 1000000);
			return count(first, R.id.view_game_list) >= 40;
		});
		// next launch: pages 1 and 2 come from the database
		GameCenter activity = launch();
		CanRefreshScrollView scroll = (CanRefreshScrollView) activity.findViewById(R.id.view_game_center);
		waitFor(() -> {
			scroll.scrollTo(0, 1000000);
			return count(activity, R.id.view_game_list) == 40;
		});
		// Waits out any refresh still running, so the pull below starts a new one instead of
		// overlapping it.
		waitFor(() -> !scroll.isRefreshing());
		pullToRefresh(scroll);
		waitFor(() -> !scroll.isRefreshing());
		// Back to one page of 20, not the 40 shown before.
		assertEquals(20, count(activity, R.id.view_game_list));
	}

	@Test
	public void aRefreshWithMoreBannersRebuildsTheDotsAndKeepsAdvancing() throws Exception {
		// the stand-in server on a copy of its data, starting with no banners, then two
		Path data = Files.createDirectories(Path.of("target", "api-banners"));
		Files.copy(ApiServer.DEFAULT_DATA_DIR.resolve("games.json"), data.resolve("games.json"), StandardCopyOption.REPLACE_EXISTING);
		String three = Files.readString(ApiServer.DEFAULT_DATA_DIR.resolve("banners.json"));
		JSONArray two = new JSONArray(three);
		// Removing index 2 of the three banners leaves the first two.
		two.remove(2);
		Files.writeString(data.resolve("banners.json"), "[]");
		ApiServer banners = ApiServer.start(0, data);
		// Points the app at this server; AppTest.startServer sets the property back to the shared
		// server before the next test.
		System.setProperty("gamebox.api", banners.url());
		try {
			GameCenter activity = launch();
			CanRefreshScrollView scroll = (CanRefreshScrollView) activity.findViewById(R.id.view_game_center);
			BannerView bannerView = (BannerView) activity.findViewById(R.id.view_banner);
			// With no banners the banner view is expected hidden.
			waitFor(() -> bannerView.getVisibility() == View.GONE && !scroll.isRefreshing());

			Files.writeString(data.resolve("banners.json"), two.toString());
			pullToRefresh(scroll);
			waitFor(() -> bannerView.getChildCount() > 0 && !scroll.isRefreshing());
			assertEquals(View.VISIBLE, bannerView.getVisibility());
			ViewPager pager = (ViewPager) bannerView.getChildAt(0);
			// n banners give n + 3 pages: 2 give 5 here, 3 give 6 below.
			assertEquals(5, pager.getAdapter().getCount());
			assertEquals(2, shownDots(bannerView));

			Files.writeString(data.resolve("banners.json"), three);
			pullToRefresh(scroll);
			waitFor(() -> !scroll.isRefreshing());
			// The pager fetched before this refresh is the one checked, so the same ViewPager is
			// expected to be kept with new contents.
			assertEquals(6, pager.getAdapter().getCount());
			// shownDots counts visible dots, one per real banner; the copies' dots stay hidden.
			assertEquals(3, shownDots(bannerView));
			// from the last banner the timer goes on to the first one's copy
			pager.setCurrentItem(3);
			waitFor(() -> pager.getCurrentItem() == 4);
		} finally {
			// Stops this extra server even when an assertion fails.
			banners.stop();
		}
	}

	@Test
	public void playedRowShowsHistoryNewestFirstAndReloadsAfterAGame() {
		// Games p1 to p3 are stored before launch, but only p1 and p2 enter the history, p2 last.
		DbService db = new DbService(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 3; i++) {
			Game game = new Game();
			game.setId("p" + i);
			game.setName("played " + i);
			game.setIco("https://api.example/img/ico_red.png");
			game.setShare(new Share());
			db.addGame(game);
			if (i < 3) {
				db.addHistory(game);
				// Idling a second moves the scheduler clock, so the two history entries are not
				// made at the same clock time.
				shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			}
		}
		GameCenter activity = launch();
		// the list's first page comes from the database too, now holding these three games
		waitFor(() -> count(activity, R.id.view_game_list) == 3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_played).getVisibility());
		// p2, the last game added to history, comes first.
		assertEquals("p2", ((Game) adapter(activity, R.id.view_played).getItem(0)).getId());

		((MyGrideView) activity.findViewById(R.id.view_played)).performItemClick(null, 0, 0);
		// Clicking position 0 of the played grid started GameRunActivity with p2 as the "game"
		// extra.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("p2", ((Game) started.getSerializableExtra("game")).getId());
		Game third = new Game();
		third.setId("p3");
		third.setIco("https://api.example/img/ico_red.png");
		// p3 enters the history while the game screen is open, so only a reload can show it.
		db.addHistory(third);
		// Result code 0x10 for the started game is expected to reload the played row: 3 games, p3
		// first.
		shadowOf(activity).receiveResult(started, 0x10, null);
		assertEquals(3, count(activity, R.id.view_played));
		assertEquals("p3", ((Game) adapter(activity, R.id.view_played).getItem(0)).getId());
	}

	/**
	 * Counts the dot views left visible, which equals the number of real banners.
	 */
	private static int shownDots(BannerView bannerView) {
		ViewGroup dots = (ViewGroup) bannerView.getChildAt(1);
		int shown = 0;
		for (int i = 0; i < dots.getChildCount(); i++) {
			shown += dots.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	/**
	 * Sends a full back press; the result tells whether it finished the activity instead of
	 * showing a dialog.
	 */
	private static boolean pressBack(GameCenter activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return activity.isFinishing();
	}

	@Test
	public void backOffersTheGameBoxOnEveryOtherLaunchWhileReviewPassed() {
		GameCenter first = launch();
		// Waits until XActivity's review-status callback has stored "GameBoxStatus", so the first
		// back sees the flag.
		waitFor(() -> first.getConfigSharePreference().contains("GameBoxStatus"));
		assertFalse(pressBack(first));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Clearing the latest dialog lets each later check see only dialogs made after it.
		ShadowAlertDialog.reset();
		// title button 1 offers it too; "不了" closes
		first.findViewById(1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(first::isFinishing);
		// From here each launch() counts on from the first: the offer is expected on odd launches
		// only, and the steps below show what blocks it on an odd one.
		ShadowAlertDialog.reset();

		// the second launch flips installAPK off: back closes
		assertTrue(pressBack(launch()));
		// third launch: offered again, but not once the review status says locked
		GameCenter third = launch();
		// False is what XActivity stores for a locked review, so this third launch shows no dialog
		// and back closes.
		third.getConfigSharePreference().edit().putBoolean("GameBoxStatus", false).commit();
		assertTrue(pressBack(third));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// fifth and seventh launch: offered again, but by neither back once the game box is installed
		launch();
		GameCenter fifth = launch();
		fifth.getConfigSharePreference().edit().putBoolean("GameBoxStatus", true).commit();
		PackageInfo box = new PackageInfo();
		box.packageName = "com.lannolia.supergame";
		// The box package installed in the shadow package manager stays installed for the seventh
		// launch too.
		shadowOf(fifth.getPackageManager()).installPackage(box);
		assertTrue(pressBack(fifth));
		launch();
		GameCenter seventh = launch();
		// Button 1, the title bar's back button, also finishes at once when the box is installed.
		seventh.findViewById(1).performClick();
		assertTrue(seventh.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wifiStartsThePreload() {
		// Only the first started service is read, so the preload must be the first service the
		// launch starts.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		GameCenter activity = launch();
		Intent service = shadowOf(activity).getNextStartedService();
		assertEquals(WiFiPreloadService.class.getName(), service.getComponent().getClassName());
	}
}
