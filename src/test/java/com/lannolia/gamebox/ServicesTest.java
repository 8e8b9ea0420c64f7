/*
 * Robolectric tests that run the app's stats, token, review, request, preload and local-database
 * code against the API server held in the inherited server field. Each test starts asynchronous
 * calls, then blocks on the inherited waitFor until the expected number of answers has arrived, so
 * its assertions only read settled lists. Results are checked through the server's recorded stats
 * reports, the callbacks' lists, the app's shared preferences and the rows DbService returns. The
 * stats test uses a nanoTime-based game id, so statTypes sees only the reports that test sent.
 */
package com.lannolia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.lannolia.gamebox.common.AccessTokenKeeper;
import com.lannolia.gamebox.db.DbService;
import com.lannolia.gamebox.entity.AccessToken;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.net.JsonDataService;
import com.lannolia.gamebox.net.VolleyListener;
import com.lannolia.gamebox.service.CommitStats;
import com.lannolia.gamebox.service.VerifyStatus;
import com.lannolia.gamebox.service.WiFiPreloadService;
import com.lannolia.gamebox.ui.GameCenter;
import com.lannolia.ghost.MyApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServicesTest extends AppTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Takes a copy of every stats report the server has recorded and keeps, in arrival order, the
	 * type of those whose game_id matches; the stats test compares this list's size to know its
	 * report arrived.
	 */
	private static List<String> statTypes(String gameId) {
		return server.stats().stream().filter(m -> gameId.equals(m.get("game_id")))
				.map(m -> m.get("type")).collect(Collectors.toList());
	}

	@Test
	public void statsReportNewUserThenTodayNewOncePerDayElseOldUser() throws Exception {
		// the preferences are cached statically: point them at this test's application
		Field cached = CommitStats.class.getDeclaredField("preferences");
		cached.setAccessible(true);
		// For a static field the target argument is ignored, so set(null, null) clears the shared
		// value and CommitStats must load preferences again from the application it is given.
		cached.set(null, null);
		String id = "stats-" + System.nanoTime();
		for (int i = 1; i <= 3; i++) {
			CommitStats.commitUserType(app(), id);
			// The lambda needs an effectively final copy of i; waiting for each report before the
			// next call fixes the order the expected list relies on.
			int n = i;
			waitFor(() -> statTypes(id).size() == n);
		}
		// Back-dating the stored time by 86400000 ms, one day, makes the fourth call count as a
		// new day: new_user, today_new, old_user on the same day, then today_new again.
		app().getSharedPreferences("lannolia_sdk_status", Context.MODE_PRIVATE).edit()
				.putLong("old_user|today_new" + id, System.currentTimeMillis() - 86400000L).commit();
		CommitStats.commitUserType(app(), id);
		waitFor(() -> statTypes(id).size() == 4);
		assertEquals(List.of("new_user", "old_user|today_new", "old_user", "old_user|today_new"), statTypes(id));
		Map<String, String> report = server.stats().get(server.stats().size() - 1);
		// Only the last report's device id is checked; it must be present and not empty.
		assertFalse(report.get("device_id").isEmpty());
	}

	@Test
	public void tokenIsFetchedOnceAndReviewStatusIsReportedAsLocked() throws IOException {
		List<Boolean> locked = new ArrayList<>();
		VerifyStatus.requestVerifyStatus(app(), locked::add);
		waitFor(() -> locked.size() == 1);
		// the stand-in server says the review passed: not locked
		assertFalse(locked.get(0));
		// The verify call stored the token it fetched; reading it back shows it was kept.
		String token = AccessTokenKeeper.readAccessToken(app()).getAccessToken();
		assertNotEquals("", token);
		// a stored token is handed on at once, with no request
		List<String> again = new ArrayList<>();
		VerifyStatus.requestAccessToken(app(), again::add);
		assertEquals(List.of(token), again);

		// a token the server refuses (401), a server that can't be reached and no network all count as locked
		AccessTokenKeeper.writeAccessToken(app(), new AccessToken("not-issued"));
		VerifyStatus.requestVerifyStatus(app(), locked::add);
		waitFor(() -> locked.size() == 2);
		// Binding port 0 takes a free port, and closing the socket when the try ends leaves that
		// port with nothing listening, so the next request can't connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("gamebox.api", "http://localhost:" + closed.getLocalPort());
		}
		VerifyStatus.requestVerifyStatus(app(), locked::add);
		waitFor(() -> locked.size() == 3);
		// No waitFor follows, so with no network the answer must be delivered before
		// requestVerifyStatus returns.
		setNetwork(null);
		VerifyStatus.requestVerifyStatus(app(), locked::add);
		assertEquals(List.of(false, true, true, true), locked);
	}

	/**
	 * Both callbacks feed the same list, so a test counts answers whether they came as error or
	 * completion.
	 */
	private static VolleyListener into(List<JSONObject> answers) {
		return new VolleyListener() {
			@Override
			public void onError(JSONObject response) {
				answers.add(response);
			}

			@Override
			public void onComplete(JSONObject response) {
				answers.add(response);
			}
		};
	}

	@Test
	public void eachRequestAnswersItsOwnCallerUntilStopped() throws Exception {
		List<String> token = new ArrayList<>();
		VerifyStatus.requestAccessToken(app(), token::add);
		waitFor(() -> token.size() == 1);
		Map<String, String> params = Map.of("access_token", token.get(0));
		JsonDataService service = new JsonDataService(app());
		List<JSONObject> banners = new ArrayList<>();
		List<JSONObject> review = new ArrayList<>();
		service.getBanners(params, into(banners));
		service.getVerifyStatus(params, into(review));
		// The two requests run at once, so only the combined count is awaited; each list must
		// still hold exactly its own answer.
		waitFor(() -> banners.size() + review.size() == 2);
		assertEquals(3, banners.get(0).getJSONArray("data").length());
		assertTrue(review.get(0).getBoolean("status"));

		service.getBanners(params, into(banners));
		// The second banner request is queued, then stopped at once; after a second of runFor its
		// answer must not have arrived, leaving one entry.
		service.stopRequest();
		runFor(Duration.ofSeconds(1));
		assertEquals(1, banners.size());
	}

	@Test
	public void wifiPreloadLoadsEveryPageInTurnThenStops() {
		setNetwork(ConnectivityManager.TYPE_WIFI);
		GameCenter center = Robolectric.buildActivity(GameCenter.class).setup().get();
		Intent started = shadowOf(center).getNextStartedService();
		// Robolectric records started services without running them, so the service is built from
		// the intent GameCenter started.
		WiFiPreloadService service = Robolectric.buildService(WiFiPreloadService.class, started).create().get();
		waitForToast("加载完成");
		assertTrue(shadowOf(service).isStoppedBySelf());
		// The default given here is true, so a missing preload key fails the check; only a stored
		// false passes.
		assertFalse(service.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("preload", true));
		Bundle state = new Bundle();
		// saveState writes the URLs the shared view has loaded into the bundle under
		// xwalk_history_urls.
		MyApplication.getXWV().saveState(state);
		// the first three games' pages, then the two links
		List<String> loaded = state.getStringArrayList("xwalk_history_urls");
		assertEquals(5, loaded.size());
		assertEquals("https://play.example/g/1/", loaded.get(0));
	}

	private static Game game(String id) {
		Game game = new Game();
		game.setId(id);
		game.setName("game " + id);
		game.setShare(new Share());
		return game;
	}

	/**
	 * Reads one column from each remaining row and closes the cursor, so every cursor passed in is
	 * used up here.
	 */
	private static List<String> ids(Cursor cursor, String column) {
		List<String> ids = new ArrayList<>();
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(cursor.getColumnIndex(column)));
		}
		cursor.close();
		return ids;
	}

	@Test
	public void localStoreKeepsOneRowPerIdPagesGamesAndCapsHistoryAtTwenty() throws InterruptedException {
		DbService db = new DbService(app());
		Banner banner = new Banner();
		banner.setId("b1");
		banner.setType(new Banner.Type("game"));
		db.addBanner(banner);
		banner.setName("renamed");
		// A second add with the same id must replace the row, not add one: the only name left is
		// renamed.
		db.addBanner(banner);
		assertEquals(List.of("renamed"), ids(db.getBanners(), "name"));
		db.delBanner(banner);
		assertEquals(0, db.getBanners().getCount());

		for (int i = 1; i <= 25; i++) {
			db.addGame(game("g" + i));
			db.addHistory(game("g" + i));
			// The 2 ms pause keeps rows added in turn apart in time, so the newest-first order
			// below is fixed.
			Thread.sleep(2);
		}
		// Page 2 of size 2 covers the third and fourth rows added: g3 and g4.
		assertEquals(List.of("g3", "g4"), ids(db.getGames(2, 2), "gid"));
		List<String> history = ids(db.getHistory(), "gid");
		// 25 added, 20 kept: g25 first down to g6, so g1 to g5 are dropped.
		assertEquals(20, history.size());
		assertEquals("g25", history.get(0));
		assertEquals("g6", history.get(19));

		db.addCacheGame(game("g1"));
		Thread.sleep(2);
		db.addCacheGame(game("g2"));
		assertEquals(List.of("g2", "g1"), ids(db.getCacheGames(), "gid"));
		db.delCacheGame(game("g2"));
		// Deleting one cached game and all history must leave the other cache row, showing the two
		// lists are stored apart.
		db.delAllHistory();
		assertEquals(List.of("g1"), ids(db.getCacheGames(), "gid"));
		assertEquals(0, db.getHistory().getCount());
	}
}
