package com.lannolia.gamebox.service;

import android.content.Context;
import android.database.Cursor;

import com.lannolia.gamebox.common.JsonUtils;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.entity.GamePageDetail;
import com.lannolia.gamebox.exception.AuthException;
import com.lannolia.gamebox.net.JsonDataService;
import com.lannolia.gamebox.net.VolleyListener;
import com.lannolia.gamebox.ui.GameCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads pages of games for the game center, either from the local database or from the server, and
 * hands each page to the callback's onUI. A refresh always goes to the network; otherwise local
 * rows are tried first, and the network is used only when the requested page is empty locally.
 * pageDetail tracks the current page, and isLoadMore, set by loadMore, makes the next load ask for
 * the page after it; the flag is cleared once a page is delivered. Server pages are written to the
 * database and the total to preferences, so later local loads can rebuild paging.
 */
public class GameListService extends BaseService {

	private GamePageDetail pageDetail = null;
	private List<Game> games = null;
	private boolean isLoadMore = false;
	private int per_page = 20;
	private boolean hasGameInLocal = false;

	public GameListService(Context context, CallBack callBack) {
		super(context, callBack);
		games = new ArrayList<>();
	}

	/**
	 * 从本地或者网络获取游戏数据
	 */
	@Override
	public void getData(boolean isGameCenterRefreshing) {
		if (isGameCenterRefreshing) {
			getDataFromNet();
		} else {
			getDataFromLocalElseNet();
		}
	}

	private void getDataFromLocalElseNet() {
		getDataFromLocal();
		// When a load-more page is missing locally, isLoadMore is still true here, so the network
		// request also asks for the next page rather than page 1.
		if (!hasGameInLocal) {// 如果本地有数据,则不从网络加载;如果本地没有数据则从网络加载
			getDataFromNet();
		}
	}

	@Override
	public void getDataFromLocal() {
		Cursor cursor = null;
		if (isLoadMore()) {
			cursor = dbService.getGames(pageDetail.getCurrent_page() + 1,
					per_page);
		} else {
			cursor = dbService.getGames(1, per_page);
		}
		if (cursor.getCount() > 0) {// 数据库中有数据
			hasGameInLocal = true;
			if (null != pageDetail && isLoadMore()) {
				pageDetail.setCurrent_page(pageDetail.getCurrent_page() + 1);
				// Advances the window by one page, for example from 1-20 to 21-40; from and to are
				// not clipped to the total.
				pageDetail.setFrom(pageDetail.getTo() + 1);
				pageDetail.setTo(pageDetail.getTo() + per_page);
			} else {
				// Paging is rebuilt from the stored total. With total 45 and 20 per page, the last
				// page is (45-1)/20+1 = 3; with no total stored, (0-1)/20 is 0 in integer
				// division, giving 1.
				pageDetail = new GamePageDetail();
				pageDetail.setTotal(GameCenter.preferences.getInt("total", 0));
				pageDetail.setCurrent_page(1);
				pageDetail.setLast_page((GameCenter.preferences.getInt("total",
						0) - 1)
						/ per_page + 1);
				pageDetail.setPer_page(per_page);
				pageDetail.setFrom(1);
				pageDetail.setTo(per_page);
			}
			pageDetail.setGames(ConvertCursorToList(cursor));
			setUI();
			// cleared as after a page from the server, so a later refresh starts again from page 1
			isLoadMore = false;
		} else {
			hasGameInLocal = false;
			cursor.close();
		}
		setHasData(games);
	}

	@Override
	public void getDataFromNet() {
		// 本地还没有 token 时（第一次启动）先取 token
		VerifyStatus.requestAccessToken(context, new VerifyStatus.CallBackSelf() {
			@Override
			public void onComplete(String accessToken) {
				getDataFromNet(accessToken);
			}
		});
	}

	private void getDataFromNet(String accessToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", accessToken);
		params.put("per_page", per_page + "");
		if (isLoadMore()) {
			params.put("page", (pageDetail.getCurrent_page() + 1) + "");
		} else {
			params.put("page", "1");
		}
		try {
			new JsonDataService(context).getGames(params, new VolleyListener() {

				@Override
				public void onError(JSONObject response) throws AuthException {
					isLoading = false;
					if (isLoadMore()) {
						callBack.onError(response);
					} else {
						callBack.onError(response);
					}
					isLoadMore = false;
					setHasData(games);
				}

				@Override
				public void onComplete(JSONObject response) throws Exception {
					// The parsed response replaces pageDetail entirely, so its current page drives
					// the next load-more request.
					pageDetail = JsonUtils.parse2Games(context, response);
					setUI();
					isLoadMore = false;
					setHasData(games);
					GameCenter.preferences
							.edit()
							.putInt("total", (pageDetail.getTotal()))
							.commit();
					// Caching each game lets a later non-refresh load serve this page without the
					// network.
					for (Game game : pageDetail.getGames()) {
						dbService.addGame(game);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadMore(boolean isGameCenterRefreshing) {
		// The flag must be set before loading, since both load paths read it to choose the page
		// number.
		isLoadMore = true;
		if (isGameCenterRefreshing) {
			getDataFromNet();
		} else {
			getDataFromLocalElseNet();
		}
	}

	public boolean isLoadMore() {
		return isLoadMore;

	}

	private void setUI() {
		isLoading = false;
		callBack.onUI(pageDetail);
	}
}
