package com.lannolia.gamebox;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lannolia.gamebox.db.DbService;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.ui.GameCenter;
import com.lannolia.gamebox.ui.GameRunActivity;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

public class GameRunActivityTest extends AppTest {

	static final String URL = "https://games.example/", ICO = "https://api.example/img/ico_red.png";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Every text field derives from the id, so a round trip can be checked field by field:
	 * game("904") gives name G904, url URL + "904" and share title T904; landscape "1" and 7 fake
	 * users are fixed.
	 */
	static Game game(String id) {
		Share s = new Share();
		s.setTitle("T" + id);
		s.setDescription("D" + id);
		s.setLink(URL + "s" + id);
		s.setIco(ICO);
		Game g = new Game();
		g.setId(id);
		g.setName("G" + id);
		g.setUrl(URL + id);
		g.setLandscape("1");
		g.setFake_users(7);
		g.setShare(s);
		return g;
	}

	/**
	 * Banners use landscape "0", which the tests expect to give portrait.
	 */
	static Banner banner(String id) {
		Banner b = new Banner();
		b.setId(id);
		b.setName("B");
		b.setUrl(URL + id);
		b.setLandscape("0");
		return b;
	}

	static GameRunActivity run(String key, Serializable extra) {
		Intent i = new Intent(app(), GameRunActivity.class).putExtra(key, extra);
		GameRunActivity a = Robolectric.buildActivity(GameRunActivity.class, i).setup().get();
		idle();
		return a;
	}

	// 400 ms: long enough for the pending page load and the 300 ms share panel slide
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/**
	 * The activity places its XWalkView as the first child of ll_run_game.
	 */
	static XWalkView web(Activity a) {
		return (XWalkView) ((ViewGroup) a.findViewById(R.id.ll_run_game)).getChildAt(0);
	}

	static void load(Activity a, String url) {
		web(a).load(url, null);
		idle();
	}

	/**
	 * saveState exposes the view's history under the xwalk_history_urls and xwalk_history_index
	 * keys read below.
	 */
	static Bundle state(Activity a) {
		Bundle b = new Bundle();
		web(a).saveState(b);
		return b;
	}

	static View panel(Activity a) {
		return ((ViewGroup) a.findViewById(R.id.rl_share)).getChildAt(0);
	}

	// the title bar holds the back button, id 1
	static View title(Activity a) {
		// Found as the parent of id 1, so no layout id is needed for the bar.
		return (View) a.findViewById(1).getParent();
	}

	/**
	 * Only ACTION_DOWN is sent; the activity is expected to act on the down event.
	 */
	static void key(Activity a, int code) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/**
	 * Polls the server's recorded stats for an entry with this game_id and, unless type is null,
	 * this type.
	 */
	static void waitForStat(String id, String type) {
		waitFor(() -> server.stats().stream()
				.anyMatch(m -> id.equals(m.get("game_id")) && (type == null || type.equals(m.get("type")))));
	}

	@Test
	public void playsGameAndBanner() {
		Game g = game("901");
		DbService db = new DbService(app());
		db.addGame(g);
		GameRunActivity a = run("game", g);
		// Starting the game writes it to history: the first history row has gid 901.
		Cursor c = db.getHistory();
		assertTrue(c.moveToFirst());
		assertEquals("901", c.getString(c.getColumnIndex("gid")));
		assertEquals(SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// A single history entry shows the game's URL was loaded exactly once.
		assertEquals(List.of(URL + "901"), state(a).getStringArrayList("xwalk_history_urls"));
		waitForStat("901", null);

		a = run("banner", banner("b1"));
		assertEquals(SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(List.of(URL + "b1"), state(a).getStringArrayList("xwalk_history_urls"));
		waitForStat("b1", null);
	}

	@Test
	public void titleAndBackOrder() throws Exception {
		GameRunActivity a = run("game", game("902"));
		// For a game the bar starts hidden, with btn_show_title to show it; showing one hides the
		// other.
		View t = title(a), button = a.findViewById(R.id.btn_show_title);
		assertEquals(GONE, t.getVisibility());
		button.performClick();
		assertEquals(VISIBLE, t.getVisibility());
		assertEquals(GONE, button.getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(GONE, t.getVisibility());
		assertEquals(VISIBLE, button.getVisibility());
		// Menu shows the bar again directly, without the button.
		key(a, KeyEvent.KEYCODE_MENU);
		assertEquals(VISIBLE, t.getVisibility());

		load(a, URL + "next");
		// The share URL is intercepted instead of navigated, so history stays at two pages, 902
		// and next.
		load(a, "gamebox://share");
		// Back unwinds in order: web history (index 1 to 0), then the share panel, then the title
		// bar, then the double-press exit.
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(0, state(a).getInt("xwalk_history_index"));
		assertEquals(VISIBLE, panel(a).getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		idle();
		assertEquals(GONE, panel(a).getVisibility());
		assertEquals(VISIBLE, t.getVisibility());
		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(GONE, t.getVisibility());

		key(a, KeyEvent.KEYCODE_BACK);
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		// ExitHelp reads the wall clock (System.currentTimeMillis), which idleFor does not move
		Thread.sleep(2100);
		// More than two seconds on, this press counts as a first press again, so a second warning
		// shows instead of an exit.
		key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.isFinishing());
		// Two toasts in all: the first exit warning and its repeat.
		assertEquals(2, ShadowToast.shownToastCount());
		key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sharesToWeChat() {
		GameRunActivity a = run("game", game("903"));
		View p = panel(a);
		assertEquals(GONE, p.getVisibility());
		load(a, "gamebox://share");
		assertEquals(VISIBLE, p.getVisibility());
		GridView scenes = p.findViewById(R.id.gv_platform);
		// Item 1 of the platform grid is picked; with no WeChat app in the sandbox WXRelated
		// answers with a toast.
		scenes.performItemClick(null, 1, 1);
		waitForToast("未安装微信");
		p.findViewById(R.id.btn_cancel).performClick();
		idle();
		assertEquals(GONE, p.getVisibility());
		// a tap above the panel closes it too
		load(a, "gamebox://share");
		p.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
		assertEquals(GONE, p.getVisibility());
	}

	@Test
	public void gameOverOffersShortcutThatOpensTheGame() throws Exception {
		Game g = game("904");
		GameRunActivity a = run("game", g);
		List<Integer> offered = new ArrayList<>();
		for (int n = 1; n <= 10; n++) {
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			load(a, "gamebox://gameover");
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A new latest dialog marks an offer; offers are expected after the 2nd, 5th and 10th
			// game over.
			if (d != before) {
				offered.add(n);
				if (n == 2) {
					assertEquals("添加", d.getButton(AlertDialog.BUTTON_POSITIVE).getText());
					d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
				d.dismiss();
			}
		}
		assertEquals(List.of(2, 5, 10), offered);
		// Accepting at n = 2 broadcasts the launcher's install-shortcut action; its shortcut
		// intent opens GameCenter with the game as JSON in jsonGame.
		Intent shortcut = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
				.findFirst().get();
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(GameCenter.class.getName(), launch.getComponent().getClassName());
		JSONObject json = new JSONObject(launch.getStringExtra("jsonGame"));
		assertEquals("G904", json.getString("name"));
		assertEquals(ICO, json.getJSONObject("share").getString("ico"));
		waitForStat("904", "add_desktop");

		// GameCenter opened with that intent is expected to start GameRunActivity at once, with
		// the game rebuilt from the JSON and all eight fields intact.
		Intent next = shadowOf(Robolectric.buildActivity(GameCenter.class, launch).setup().get())
				.getNextStartedActivity();
		assertEquals(GameRunActivity.class.getName(), next.getComponent().getClassName());
		Game h = (Game) next.getSerializableExtra("game");
		assertEquals(List.of("904", "G904", URL + "904", "1", 7, "T904", URL + "s904", ICO),
				List.of(h.getId(), h.getName(), h.getUrl(), h.getLandscape(), h.getFake_users(),
						h.getShare().getTitle(), h.getShare().getLink(), h.getShare().getIco()));

		// A banner run must offer no shortcut: after ten game overs the latest dialog is the same
		// object as before.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		a = run("banner", banner("b2"));
		for (int n = 1; n <= 10; n++) {
			load(a, "gamebox://gameover");
		}
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void loadErrorShowsToast() {
		GameRunActivity a = run("game", game("905"));
		// An ftp URL is expected to fail and reach the activity as a toast holding the error code
		// and the failing URL.
		load(a, "ftp://games.example/905");
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text, text.startsWith("onReceivedError  code:-10"));
		assertTrue(text, text.contains("url:ftp://games.example/905"));
	}
}
