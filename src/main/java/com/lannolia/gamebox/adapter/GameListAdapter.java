/*
 * Binds a list of Game objects to rows inflated from game_list_item, one row per list entry.
 * getView reuses a recycled row through the HoldView kept in its tag. It starts an icon load
 * through a Volley ImageLoader and fills in the name, a two-colour play count and the description.
 * The list is kept by reference, so each call reads whatever the caller's list holds at that
 * moment.
 */
package com.lannolia.gamebox.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lannolia.gamebox.R;
import com.lannolia.gamebox.common.BitmapCache;
import com.lannolia.gamebox.common.VolleyUtils;
import com.lannolia.gamebox.entity.Game;

import java.util.List;

public class GameListAdapter extends GameBaseAdapter {
	
	private Context context = null;
	private List<Game> games = null;
	private RequestQueue mBannerQueue = null;
	private ImageLoader loader = null;
	private final String COUNT_C1 = "#ffcd30";  //Count颜色 
	private final String COUNT_C2 = "#cccccc";  //Count颜色 
	
	public GameListAdapter(Context context,List<Game> games) {
		super();
		this.context = context;
		this.games = games;
		mBannerQueue = VolleyUtils.getQueue(context);
		// Each adapter builds its own ImageLoader with a new BitmapCache instance over the queue
		// that VolleyUtils returns.
		loader = new ImageLoader(mBannerQueue, new BitmapCache());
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
		// The position doubles as the id, so an id points to the same game only while the list
		// order does not change.
		return i;
	}
	
	

	@Override
	public View getView(int i, View v, ViewGroup vg) {
		HoldView hold = null;
		// A new row stores a HoldView in its tag, so a later call with that recycled row skips the
		// findViewById lookups.
		if(v==null){
			hold = new HoldView();
			v = LayoutInflater.from(context).inflate(R.layout.game_list_item, null);
			v.setTag(hold);
			hold.iv_icon = (ImageView) v.findViewById(R.id.iv_game_icon);
			hold.tv_name = (TextView)v.findViewById(R.id.tv_game_name);
			hold.tv_played_count = (TextView) v.findViewById(R.id.tv_played_count);
			hold.tv_intro = (TextView) v.findViewById(R.id.tv_game_intro);
		}else{
			hold = (HoldView) v.getTag();
		}
		// The listener shows game_icon_default while the icon loads and again if the load fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(hold.iv_icon,
				R.drawable.game_icon_default, R.drawable.game_icon_default);
		loader.get(games.get(i).getIco(), listener);
		hold.tv_name.setText(games.get(i).getName());
		// The count goes in a yellow font tag and the label in a grey one; Html.fromHtml turns
		// these into coloured text.
		hold.tv_played_count.setText(Html.fromHtml(String.format("<font color='%s'>%s</font><font color='%s'>人玩过</font>",
				COUNT_C1,formatFake_users(games.get(i).getFake_users()),COUNT_C2)));
		// A null or empty description falls back to a fixed placeholder text.
		hold.tv_intro.setText(games.get(i).getDescription()!=null && !"".equals(games.get(i).getDescription())?games.get(i).getDescription():"暂无简介");
		super.getView(i, v, vg);
		return v;
	}
	
	
	
	
	private String formatFake_users(int num){
		
		// Values above 9999 are shown in units of ten thousand, using integer division and the 万
		// suffix: 12345 gives 1万, while 9999 stays 9999.
		return num>9999?(num/10000)+"万":num+"";
		
	}
	
	
	
	@SuppressWarnings("unused")
	class HoldView{
		public ImageView iv_icon = null;
		public TextView tv_name = null;
		public TextView tv_played_count = null;
		public TextView tv_intro = null;
	}
	

}
