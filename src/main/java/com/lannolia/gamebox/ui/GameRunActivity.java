/*
 * Runs one game or banner page full-screen in an XWalkView, taking a Game from the "game" extra or
 * else a Banner from the "banner" extra. onCreate first reads that extra and records a Game in the
 * play history. It then sets the orientation, builds the layout and title, and loads the page URL
 * or restores a saved web state. The menu key, a floating button and touches on the game show or
 * hide the title; the back key walks web history before closing the popup and the title.
 * XViewClient callbacks show errors, toggle the share popup and may offer a desktop shortcut after
 * some game overs.
 */
package com.lannolia.gamebox.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannolia.gamebox.R;
import com.lannolia.gamebox.common.DisplayUtils;
import com.lannolia.gamebox.common.ExitHelp;
import com.lannolia.gamebox.common.ShortcutHelp;
import com.lannolia.gamebox.db.DbService;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.service.CommitStats;
import com.lannolia.gamebox.widget.PopupShare;
import com.lannolia.ghost.crosswalk.XViewClient;

import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkView;

public final class GameRunActivity extends BaseActivity implements
		OnClickListener, OnTouchListener, XViewClient.CallBack {

	private final String TAG = GameRunActivity.class.getSimpleName();
	private ImageButton btn_show_title = null;
	private LinearLayout ll_run_game = null;
	private RelativeLayout rl_share = null;
	private XWalkView xWalkView;

	private PopupShare popupShare = null;
	private Game mGame = null;
	private Banner banner = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set here after BaseActivity has already tried to enter immersive mode.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		DisplayUtils.init(this);

		// Hardware acceleration is requested only on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		// Must run first, because initScreen, initView, initWebView and the stats call all read
		// mGame or banner, which it sets.
		saveToPlayed();
		initScreen();// 初始化activity屏幕
		initView();// 初始化控件
		initWebView(savedInstanceState);// 初始化游戏显示控件
		// Reports the game's id, or the banner's id when the run came from a banner.
		CommitStats.commitUserType(this, mGame != null ? mGame.getId() : banner
				.getId());
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		RelativeLayout group = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.game_run, null);
		setContentView(group);

		ll_run_game = (LinearLayout) findViewById(R.id.ll_run_game);

		btn_show_title = (ImageButton) findViewById(R.id.btn_show_title);
		rl_share = (RelativeLayout) findViewById(R.id.rl_share);
		popupShare = new PopupShare(this);
		rl_share.addView(popupShare.getShareUi());

		group.addView(viewTitle);
		setTitleViewParams();

		btn_show_title.setOnClickListener(this);
	}

	private void initWebView(Bundle savedInstanceState) {
		xWalkView = new XWalkView(this, this);
		xWalkView.setOnTouchListener(this);

		XViewClient xViewClient = new XViewClient(xWalkView);
		// Sends error, share and game-over events from the client to this activity's CallBack
		// methods.
		xViewClient.setSDKCallbackListener(this);

		setXViewClient(xWalkView, xViewClient);

		ll_run_game.addView(xWalkView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A saved state brings back the previous page instead of loading the URL again.
		if (null != savedInstanceState) {
			xWalkView.restoreState(savedInstanceState);
		} else {
			if (mGame == null) {
				xWalkView.load(banner.getUrl(), null);
			} else {
				xWalkView.load(mGame.getUrl(), null);
			}
		}

	}

	// 将最近玩加入数据库
	private void saveToPlayed() {
		// The intent must carry extras holding a Game under "game" or else a Banner under
		// "banner"; only a Game is written to history.
		mGame = (Game) getIntent().getExtras().getSerializable("game");
		if (mGame == null) {
			banner = (Banner) getIntent().getExtras().getSerializable("banner");
		} else {
			new DbService(this).addHistory(mGame);
		}
	}

	/**
	 * 初始化窗口
	 * 
	 */
	private void initScreen() {
		// Landscape only when the Game's or Banner's landscape value is exactly "1"; any other
		// value, null included, gives portrait.
		if ((mGame != null && "1".equals(mGame.getLandscape()))
				|| (banner != null && "1".equals(banner.getLandscape()))) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void setTitleViewParams() {
		// The title shows the game's name, or the banner's name when no Game was passed.
		viewTitle.setParams(5,
				mGame == null ? banner.getName() : mGame.getName(),
				new OnClickListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case 1:
							finish();
							break;
						case 2:
							// 预留
							break;
						case 3:
							// 预留
							Toast.makeText(GameRunActivity.this, "进入排行榜",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key is consumed; only keys other than back and menu reach the superclass.
		boolean isStop = true;
		// Back first steps one page back in web history. Only when no history is left does it
		// close the share popup, then the title, then hand the key to ExitHelp with an exit
		// prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& xWalkView.getNavigationHistory().canGoBack()) {
			xWalkView.getNavigationHistory().navigate(
					XWalkNavigationHistory.Direction.BACKWARD, 1);
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				showTitle();
				break;
			case KeyEvent.KEYCODE_BACK:
				if (popupShare.isShow()) {
					popupShare.hide();
				} else if (viewTitle.isShow()) {
					hideTitle();
				} else {
					new ExitHelp(this).onKeyDown(keyCode, event, "再按一次退出游戏");
				}
				break;
			default:
				isStop =super.onKeyDown(keyCode, event) ;
				break;
			}
		}
		return isStop;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_show_title) {
			showTitle();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the title when a touch on the game ends; returning false lets the game still
		// receive the touch.
		if (viewTitle.isShow() && event.getAction() == MotionEvent.ACTION_UP) {
			hideTitle();
		}

		return false;
	}

	private void showTitle() {
		viewTitle.show();
		// The show button is visible exactly while the title is hidden.
		btn_show_title.setVisibility(View.GONE);
	}

	private void hideTitle() {
		viewTitle.hide();
		btn_show_title.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in initWebView.
		xWalkView.saveState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		xWalkView.stopLoading();
	}

	@Override
	protected void onDestroy() {
		if (null != xWalkView) {
			// The view is detached from its parent before it is destroyed.
			ll_run_game.removeView(xWalkView);
			xWalkView.removeAllViews();
			xWalkView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		Toast.makeText(this, "onReceivedError  code:" + errorCode + "  desc:" + description + "  url:" + failingUrl, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onShare() {
		if (popupShare.isShow()) {
			popupShare.hide();
		} else {
			// A banner run shares an empty Share.
			popupShare.show(mGame != null ? mGame.getShare() : new Share());
		}
	}

	@Override
	public void onGameOver(int game_over_count) {
		// The offer goes only to a Game, not a banner, at the 2nd, 5th or 10th game over, and only
		// when no shortcut with that name exists: a count of 5 with no shortcut shows it, and 3
		// does not.
		if (null == mGame
				|| (game_over_count != 2 && game_over_count != 5 && game_over_count != 10)
				|| ShortcutHelp.hasShortcut(this, mGame.getName())) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("\n这游戏不错，放到桌面上去！\n").setPositiveButton("添加",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Adding creates the shortcut and reports an ADD_DESKTOP stat for the game
						// id.
						new ShortcutHelp(GameRunActivity.this)
								.createShortCut(mGame);
						CommitStats.commit(GameRunActivity.this,
								mGame.getId(), CommitStats.ADD_DESKTOP);
					}
				}).setNegativeButton("取消", null).create().show();
	}
}
