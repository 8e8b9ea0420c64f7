/*
 * Builds the rows of the recently played list from a list of games. Each row shows the game's
 * icon, loaded through Volley with an in-memory bitmap cache, and its name. The base class then
 * adds the press dimming.
 */
package com.lannolia.gamebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lannolia.gamebox.R;
import com.lannolia.gamebox.common.BitmapCache;
import com.lannolia.gamebox.common.VolleyUtils;
import com.lannolia.gamebox.entity.Game;

import java.util.List;

/**
 * 最近玩：图标和名字
 */
public class GamePlayedAdapter extends GameBaseAdapter {

	private Context context = null;
	private List<Game> games = null;
	private ImageLoader loader = null;

	public GamePlayedAdapter(Context context, List<Game> games) {
		this.context = context;
		this.games = games;
		// The loader uses the app-wide request queue, but each adapter gets its own BitmapCache.
		loader = new ImageLoader(VolleyUtils.getQueue(context), new BitmapCache());
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int i) {
		return games.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		if (v == null) {
			// The row is inflated without a parent because the list attaches it itself.
			v = LayoutInflater.from(context).inflate(R.layout.game_played_item, null);
		}
		ImageView icon = (ImageView) v.findViewById(R.id.iv_game_icon);
		// The default drawable shows while the image loads and also if the load fails.
		loader.get(games.get(i).getIco(), ImageLoader.getImageListener(icon,
				R.drawable.game_icon_default, R.drawable.game_icon_default));
		((TextView) v.findViewById(R.id.tv_game_name)).setText(games.get(i).getName());
		// This must come after the view exists, because the base class looks up the icon inside v.
		super.getView(i, v, vg);
		return v;
	}
}
