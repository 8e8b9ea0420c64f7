/*
 * Shows the game center screen: a banner carousel, a row of recently played games and a paged game
 * grid inside a pull-to-refresh scroll view. Three services load the data and report through
 * callbacks. Each callback updates its list and view, and the banner and game-list callbacks then
 * call refreshCom. refreshCom ends the refresh indicator once the services it waits on are no
 * longer loading, and failures reach it through a Handler message. Tapping a game, or receiving a
 * jsonGame intent, starts GameRunActivity for a result, and the played list is reloaded on return.
 * The back key and title button 1 may show an install prompt instead of closing.
 */
package com.lannolia.gamebox.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lannolia.gamebox.R;
import com.lannolia.gamebox.adapter.GameListAdapter;
import com.lannolia.gamebox.adapter.GamePlayedAdapter;
import com.lannolia.gamebox.common.DisplayUtils;
import com.lannolia.gamebox.common.JsonUtils;
import com.lannolia.gamebox.common.NetWorkHelp;
import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.GamePageDetail;
import com.lannolia.gamebox.service.BannerService;
import com.lannolia.gamebox.service.BaseService;
import com.lannolia.gamebox.service.CommitStats;
import com.lannolia.gamebox.service.GameListService;
import com.lannolia.gamebox.service.PlayedService;
import com.lannolia.gamebox.service.WiFiPreloadService;
import com.lannolia.gamebox.view.BannerView;
import com.lannolia.gamebox.view.CanRefreshScrollView;
import com.lannolia.gamebox.view.CanRefreshScrollView.RL;
import com.lannolia.gamebox.view.MyGrideView;
import com.lannolia.ghost.MyApplication;
import com.lannolia.ghost.crosswalk.ProLoadViewClient;
import com.lannolia.ghost.util.AppHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

/**
 * 游戏中心
 * 
 */
@SuppressLint("ResourceAsColor")
public final class GameCenter extends BaseActivity implements OnItemClickListener,
		OnTouchListener {
	
	
	private CanRefreshScrollView viewGameCenter = null;
	private View ll_played = null;
	private BannerService bannerService = null;
	private GameListService gameListService = null;
	private PlayedService playedService = null;
	private BannerView bannerView = null;
	private MyGrideView gameListView = null;
	private MyGrideView playedView = null;
	private GamePlayedAdapter gamePlayedAdapter = null;
	private GameListAdapter gameListAdapter = null;
	private List<Banner> banners = null;
	private List<Game> games = null;
	private List<Game> playeds = null;
	/**
	 * Scroll position saved in onPause and restored in onResume.
	 */
	private int scrollY = 0;
	/**
	 * True until the first refresh completes. While it is true, refreshCom also waits for the
	 * played service, and getData loads played games from local storage.
	 */
	private boolean isFirstRefresh = true;
	/**
	 * Set on the first pull-to-refresh and never cleared here; it is passed to the services'
	 * getData and loadMore.
	 */
	private boolean isGameCenterRefreshing = false;
	private RelativeLayout tip;
	private ImageView tipImage;
	private SharedPreferences sharedPreferences;
	/**
	 * Set to this class's name in onCreate.
	 */
	public static String className = "";
	public static final int FAIL = 1;
	private LinearLayout ll_content;
	private MyGrideView view_game_list;
	/**
	 * Assigned in init; the game-list callback reads it for the one-time tip flag.
	 */
	public static SharedPreferences preferences = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FAIL:
				// Nothing happens while all three services still report loading; otherwise the
				// indicator may be finished and a failure toast is shown.
				if (bannerService.isLoading() && playedService.isLoading()
						&& gameListService.isLoading()) {
					break;
				}
				refreshCom();
				Toast.makeText(GameCenter.this, "刷新失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	BaseService.CallBack bannerCallBack = new BaseService.CallBack() {
		@Override
		public void onUI(Object object) {
			banners.clear();
			banners.addAll((List<Banner>) object);
			if (bannerView == null) {
				bannerView = (BannerView) findViewById(R.id.view_banner);
				// The view is looked up only on the first result; an empty first result hides the
				// banner. A later result with banners sets up and shows the hidden carousel; once it
				// is set up, later updates go through notifyDataSetChanged.
				if (null != banners && banners.size() != 0) {
					bannerView.setBanners(banners);
				} else {
					bannerView.setVisibility(View.GONE);
				}
			} else if (bannerView.getVisibility() == View.GONE) {
				if (banners.size() != 0) {
					bannerView.setVisibility(View.VISIBLE);
					bannerView.setBanners(banners);
				}
			} else {
				bannerView.notifyDataSetChanged(banners);
			}
			refreshCom();
		}

		@Override
		public void onError(JSONObject response) {
			handler.sendEmptyMessage(FAIL);
		}
	};

	BaseService.CallBack gameListCallBack = new BaseService.CallBack() {
		@Override
		public void onUI(Object object) {
			GamePageDetail pageDetail = (GamePageDetail) object;

			// A load-more page is appended and does not call refreshCom; a regular page replaces
			// the whole list.
			if (gameListService.isLoadMore()) {
				games.addAll(pageDetail.getGames());
				gameListAdapter.notifyDataSetChanged();
			} else {
				games.clear();
				games.addAll(pageDetail.getGames());
				// With an empty first page no adapter is made, so gameListAdapter stays null until
				// a page with games arrives; an adapter already made is told the list is empty.
				if (games.size() != 0) {
					gameListView = (MyGrideView) findViewById(R.id.view_game_list);
					gameListAdapter = new GameListAdapter(GameCenter.this,
							games);
					gameListView.setAdapter(gameListAdapter);
					gameListView.setOnItemClickListener(GameCenter.this);
					gameListView.setSelector(new ColorDrawable(
							Color.TRANSPARENT));
					gameListView.setOnTouchListener(GameCenter.this);
				} else if (gameListAdapter != null) {
					gameListAdapter.notifyDataSetChanged();
				}
				refreshCom();
			}
			// The first argument tells the scroll view whether more pages remain: current page 2
			// of last 5 gives true, and 5 of 5 gives false.
			viewGameCenter.onLoadMoreComplate(
					pageDetail.getCurrent_page() < pageDetail.getLast_page(),
					false);
			// The tip shows after the first game-list result, and the flag is stored false at
			// once, so later results skip it.
			if (preferences.getBoolean("firstAddCut", true)) {
				showFirstTip();
				preferences.edit().putBoolean("firstAddCut", false).commit();
			}

		}

		private void showFirstTip() {
			tip.setVisibility(View.VISIBLE);
			tip.setBackgroundColor(0xba000001);
			tipImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tip.setVisibility(View.GONE);
					Toast.makeText(GameCenter.this, "游戏中心已经添加到桌面啦！",
							Toast.LENGTH_SHORT).show();

				}
			});

		}

		@Override
		public void onError(JSONObject response) {
			if (gameListService.isLoadMore()) {
				// A failed load-more reports that more pages remain, with the second flag set and
				// the list unchanged; a failed refresh goes through the handler.
				viewGameCenter.onLoadMoreComplate(true, true);
			} else {
				handler.sendEmptyMessage(FAIL);
			}

		}
	};

	BaseService.CallBack gamePlayedCallBack = new BaseService.CallBack() {
		@Override
		public void onUI(Object object) {
			playeds.clear();
			playeds.addAll((List<Game>) object);

			if (playeds.size() > 0) {
				if (playedView == null) {
					playedView = (MyGrideView) findViewById(R.id.view_played);
					gamePlayedAdapter = new GamePlayedAdapter(GameCenter.this,
							playeds);
					playedView.setAdapter(gamePlayedAdapter);
				} else {
					gamePlayedAdapter.notifyDataSetChanged();
				}
				// The grid is 80 dp wide per game, with one column each: 3 played games give a 240
				// dp wide, 3-column grid.
				playedView.setLayoutParams(new LinearLayout.LayoutParams(
						DisplayUtils.dp2px(playeds.size() * 80),
						LayoutParams.WRAP_CONTENT));
				playedView.setNumColumns(playeds.size());

				playedView.setOnItemClickListener(GameCenter.this);
				playedView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				playedView.setOnTouchListener(GameCenter.this);

				ll_played.setVisibility(View.VISIBLE);
			} else {
				// With no played games the whole section is hidden. This callback never calls
				// refreshCom, so the first refresh ends on a later banner, game-list or failure
				// message.
				ll_played.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(JSONObject response) {
		}

	};

	@Override
	protected void onNewIntent(Intent intent) {
		// Also called from onCreate with the launch intent, so a non-empty jsonGame extra starts
		// that game at once; JSON that fails to parse is only printed.
		String jsonGame = intent.getStringExtra("jsonGame");
		if (jsonGame != null && !"".equals(jsonGame)) {
			try {
				Intent intent2 = new Intent(GameCenter.this, GameRunActivity.class);
				intent2.putExtra("game", JsonUtils.parse2Game(GameCenter.this,new JSONObject(jsonGame)));
				// for a result, so the played list is reloaded on return as after a tap in the list
				startActivityForResult(intent2, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		// BaseActivity has set up the window and created viewTitle by the time this returns.
		super.onCreate(savedInstanceState);
		onNewIntent(getIntent());
		
		DisplayUtils.init(this);
		// 禁止使用重力感应
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		className = this.getClass().getName();
		// initView must come before init and getData. It inflates the scroll view that getData
		// puts into refresh state, and init creates the services and lists that the callbacks
		// fill.
		initView();
		init();
		getData();

		// A separate XWalkView with a ProLoadViewClient is created and handed to MyApplication; it
		// is not added to this layout.
		XWalkView xWalkView = new XWalkView(this, this);
		ProLoadViewClient xViewClient = new ProLoadViewClient(xWalkView);
		setXViewClient(xWalkView, xViewClient);

		MyApplication.setxWalkView(xWalkView);
		MyApplication.setxWalkClient(xViewClient);

		// Reports user type "0"; GameRunActivity reports a game or banner id through the same
		// call.
		CommitStats.commitUserType(this, "0");
	
		// The preload service starts only when Wi-Fi is connected.
		if (NetWorkHelp.isWifiConnected(this)) {
			this.startService(new Intent(this, WiFiPreloadService.class));
		}
		
		// Flips the stored installAPK flag on each creation, reading a missing value as false, so
		// the first launch stores true. The back key and title button 1 read it with a default of
		// true.
		getConfigSharePreference().edit().putBoolean("installAPK", !getConfigSharePreference().getBoolean("installAPK", false)).commit();

	}

	private void initView() {
		RelativeLayout group = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.game_center, null);
		setContentView(group);
		viewGameCenter = (CanRefreshScrollView) findViewById(R.id.view_game_center);
		tip = (RelativeLayout) findViewById(R.id.tip);
		tipImage = (ImageView) findViewById(R.id.tipImage);
		// viewTitle comes from BaseActivity and sits at the top of the layout because of its
		// ALIGN_PARENT_TOP rule.
		group.addView(viewTitle);
		ll_played = findViewById(R.id.ll_played);
		view_game_list = (MyGrideView) findViewById(R.id.view_game_list);
		Log.i("unlock", "view_game_list" + (view_game_list == null));
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		ll_content.addView(viewGameCenter.view_copyright);
		
		setAllViewParentParams();
		setTitleViewParams();
		// The top padding equals the title height, so the content starts below the title laid over
		// it.
		viewGameCenter.setPadding(0, getTitleViewHeight(), 0, 0);
	}

	private void setAllViewParentParams() {
		viewGameCenter.setVerticalScrollBarEnabled(false);
		viewGameCenter.setRl(new RL() {

			@Override
			public void onRefreshInfo() {
				// Ignored while a refresh is running. The loading flags are set before getData, so
				// refreshCom waits until each service clears its own flag.
				if (!viewGameCenter.isRefreshing()) {
					bannerService.setLoading(true);
					playedService.setLoading(true);
					gameListService.setLoading(true);
					
					viewGameCenter.setRefreshing(true);
					isGameCenterRefreshing = true;

					getData();
				}
			}

			@Override
			public void onLoadingMore() {
				gameListService.loadMore(isGameCenterRefreshing);
			}
		});

	}

	private void init() {
		preferences = getSharedPreferences("gameBox", Context.MODE_PRIVATE);
		bannerService = new BannerService(this, bannerCallBack);
		playedService = new PlayedService(this, gamePlayedCallBack);
		gameListService = new GameListService(this, gameListCallBack);
		banners = new ArrayList<Banner>();
		games = new ArrayList<Game>();
		playeds = new ArrayList<Game>();
	}

	private void getData() {
		viewGameCenter.intoRefreshStatus();
		if (isFirstRefresh) {
			// Played games come from local storage only on the first refresh; after that they are
			// reloaded whenever a launched game returns.
			playedService.getDataFromLocal();
		}
		bannerService.getData(isGameCenterRefreshing);
		gameListService.getData(isGameCenterRefreshing);

	}

	private void refreshCom() {
		// After the first refresh only banner and game-list loading count. The first refresh also
		// waits for the played service, then clears isFirstRefresh.
		if (!isFirstRefresh && !bannerService.isLoading()
				&& !gameListService.isLoading()) {
			viewGameCenter.onRefreshComplate();
		} else if (isFirstRefresh && !bannerService.isLoading()
				&& !playedService.isLoading() && !gameListService.isLoading()) {
			viewGameCenter.onRefreshComplate();
			isFirstRefresh = false;
		}
	}

	@Override
	protected void setTitleViewParams() {
		// The listener switches on the clicked view's id: 1 may show the install prompt or close
		// the screen, while 2 and 3 only show toasts.
		viewTitle.setParams(4, "",
				new OnClickListener() {
					@SuppressLint("InlinedApi")
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case 1:
							// Prompts only when that package is not installed and both installAPK
							// and GameBoxStatus are true; the back key uses the same test.
							if (!AppHelp.isInstalled(GameCenter.this, "com.lannolia.supergame")
									&& getConfigSharePreference().getBoolean("installAPK", true) && getConfigSharePreference().getBoolean("GameBoxStatus", false)) {
								showInstallGameBox();
							} else {
								finish();
							}
							break;
						case 2:
							// 预留
							Toast.makeText(GameCenter.this, "进入个人中心",
									Toast.LENGTH_SHORT).show();
							break;
						case 3:
							// 预留
							Toast.makeText(GameCenter.this, "进入排行榜",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, GameRunActivity.class);
		// The grid instance tells which list was tapped, so position indexes the list behind that
		// grid.
		if (parent == gameListView) {
			intent.putExtra("game", games.get(position));
		} else if (parent == playedView) {
			intent.putExtra("game", playeds.get(position));
		}

		// Request code 0; every result, whatever its code, reloads the played list in
		// onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// When a touch ends or is cancelled, both adapters' color filters are cleared. Returning
		// false leaves the event to the grid, so item clicks still fire.
		switch (event.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			if (gameListAdapter != null) {
				gameListAdapter.clearColorFilter();
			}

			if (gamePlayedAdapter != null) {
				gamePlayedAdapter.clearColorFilter();
			}

			break;
		}

		return false;
	}

	@Override
	protected void onPause() {
		scrollY = viewGameCenter.getScrollY();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		viewGameCenter.smoothScrollTo(0, scrollY);
		setResult(0x10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		playedService.getDataFromLocal();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isStop = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Under the same test as title button 1, back is consumed and the install prompt is
			// shown instead of closing.
			if (!AppHelp.isInstalled(this, "com.lannolia.supergame") && getConfigSharePreference().getBoolean("installAPK", true) && getConfigSharePreference().getBoolean("GameBoxStatus", false)) {
				showInstallGameBox();
			} else { 
				isStop =super.onKeyDown(keyCode, event) ;
			}
			break;
		default:
			isStop =super.onKeyDown(keyCode, event) ;
			break;
		}
		return isStop;
	}
	
}
