/*
 * Builds a bottom share panel listing three WeChat targets in a grid and slides it in and out with
 * a pair of translate animations. The constructor inflates the layout, wires the listeners and
 * measures the panel's height before creating the animations that use that height. show stores a
 * Share and starts the slide-in; hide starts the slide-out, and each is ignored while either
 * animation runs. Tapping a target fetches the share's icon through Volley and passes it, the
 * share's link, title and description, and the tapped position to WXRelated. The cancel button and
 * touches above the panel call hide.
 */
package com.lannolia.gamebox.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.lannolia.gamebox.R;
import com.lannolia.gamebox.common.CommonAnimation;
import com.lannolia.gamebox.common.DisplayUtils;
import com.lannolia.gamebox.common.VolleyUtils;
import com.lannolia.gamebox.entity.Share;
import com.lannolia.gamebox.wxapi.WXRelated;

public class PopupShare implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Context context = null;
	private View rl_parent = null;
	private LinearLayout ll_parent_bottom = null;
	private GridView gv_platform = null;
	private Button btn_cancle = null;
	/**
	 * The order here is also the item position passed as the scene to wechatShare: 0 session, 1
	 * timeline and 2 favorite, matching the WX_SCENE_ constants.
	 */
	private final String[] platformName = {"微信好友", "微信朋友圈", "微信收藏"};
	private Drawable[] platformIcon = null;

	/** 横屏列数 */
	private static final int NUMCOLUMNSL = 6;
	/** 竖屏列数 */
	private static final int NUMCOLUMNSP = 3;
	/** 默认为竖屏显示 */
	private int mNumColumns = NUMCOLUMNSP;
	/** 分享面板显示状态 */
	private boolean isShow = false;
	/** 分享面板出现动画 */
	private TranslateAnimation animBottomPopup = null;
	/** 分享面板退出动画 */
	private TranslateAnimation animBottomExit = null;
	/** 是否正在出现 */
	private boolean isPopuping = false;
	/** 是否正在退出 */
	private boolean isExiting = false;
	private final int A_TIME = 300;
	/* 高度 */
	private float height = 0;
	private Share share = null;

	public PopupShare(Context context) {
		this.context = context;
		// Landscape uses 6 columns and portrait uses 3, so all three targets sit in one row either
		// way.
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mNumColumns = NUMCOLUMNSL;
		}
		Resources res = context.getResources();
		Bitmap icon_session = BitmapFactory.decodeResource(res, R.drawable.scene_session);
		Bitmap icon_timeline = BitmapFactory.decodeResource(res, R.drawable.scene_timeline);
		Bitmap icon_favorite = BitmapFactory.decodeResource(res, R.drawable.scene_favorite);
		platformIcon = new Drawable[] {new BitmapDrawable(icon_session), new BitmapDrawable(icon_timeline), new BitmapDrawable(icon_favorite)};

		initView();
		setViewParams();
		setListener();
		// measure(0, 0) passes UNSPECIFIED for both dimensions, giving the panel's natural height
		// before it is laid out.
		ll_parent_bottom.measure(0, 0);
		height = ll_parent_bottom.getMeasuredHeight();
		// Must follow the measurement, because both animations are built from height.
		initAnimation();
	}

	public View getShareUi() {
		return rl_parent;
	}

	private void setListener() {
		gv_platform.setOnItemClickListener(this);
		btn_cancle.setOnClickListener(this);
		rl_parent.setOnTouchListener(mMenuViewOnTouchListener);
	}

	private void initView() {
		rl_parent = LayoutInflater.from(context).inflate(R.layout.popup_share, null);
		ll_parent_bottom = (LinearLayout) rl_parent.findViewById(R.id.ll_share);
		gv_platform = (GridView) rl_parent.findViewById(R.id.gv_platform);
		btn_cancle = (Button) rl_parent.findViewById(R.id.btn_cancel);
	}

	private void setViewParams() {
		gv_platform.setAdapter(adapter);
		gv_platform.setNumColumns(mNumColumns);
		gv_platform.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_platform.setOverScrollMode(View.OVER_SCROLL_NEVER);
		btn_cancle.setTextColor(createColorStateList(Color.BLUE, Color.GRAY));
	}

	private void initAnimation() {
		animBottomPopup = CommonAnimation.GetTranslateAnimation(0, 0, height, 0, A_TIME, true, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isPopuping = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isPopuping = false;
			}
		});
		animBottomExit = CommonAnimation.GetTranslateAnimation(0, 0, 0, height, A_TIME, true, new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isExiting = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// isShow becomes false only when the slide-out ends. The whole overlay is then set
				// to GONE, not just the panel.
				isShow = isExiting = false;
				rl_parent.setVisibility(View.GONE);
			}
		});
	}

	public void hide() {
		// Calls made while the panel is sliding in or out are dropped rather than queued.
		if (!isExiting && !isPopuping) {
			ll_parent_bottom.startAnimation(animBottomExit);
		}
	}

	public void show(Share share) {
		// The Share is kept for onItemClick, so a target tap relies on show having run first.
		// isShow turns true at once, before the animation finishes.
		if (!isPopuping && !isExiting) {
			this.share = share;
			isShow = true;
			rl_parent.setVisibility(View.VISIBLE);
			ll_parent_bottom.startAnimation(animBottomPopup);
		}
	}

	/** 微信朋友圈 */
	public static final int WX_SCENE_TIMELINE = 1;
	/** 微信收藏 */
	public static final int WX_SCENE_FAVORITE = 2;
	/** 微信好友 */
	public static final int WX_SCENE_SESSION = 0;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The icon is requested at most 100×100 in ALPHA_8. The share is sent from the Volley
		// callback, so it goes out only after the image request completes.
		VolleyUtils.getQueue(context).add(new ImageRequest(share.getIco(), new Response.Listener<Bitmap>() {

			@Override
			public void onResponse(Bitmap response) {
				new WXRelated(context).wechatShare(position, share.getLink(), share.getTitle(), share.getDescription(), response);
			}
		}, 100, 100, Bitmap.Config.ALPHA_8, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// If the icon cannot be fetched, game_icon_default is sent in its place, so a
				// failed download still shares.
				new WXRelated(context).wechatShare(position, share.getLink(), share.getTitle(), share.getDescription(), BitmapFactory.decodeResource(context.getResources(), R.drawable.game_icon_default));
			}
		}));
	}

	@Override
	public void onClick(View view) {
		if (view.equals(btn_cancle)) {
			hide();
		}
	}

	View.OnTouchListener mMenuViewOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The panel's top edge divides the overlay. Releasing a touch above it closes the
			// panel, while releasing below it does nothing.
			int height = ll_parent_bottom.getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					hide();
				}
			}
			// Returning true consumes every touch on the overlay, so none reach the views beneath
			// it.
			return true;
		}
	};

	private ColorStateList createColorStateList(int normal, int pressed) {
		// ColorStateList uses the first state set that matches. Pressed and enabled gives the
		// pressed colour, enabled but not pressed gives normal, and the empty set catches anything
		// else, such as disabled, with normal.
		int[] colors = new int[]{pressed, normal, normal};
		int[][] states = new int[3][];
		states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
		states[1] = new int[]{-android.R.attr.state_pressed, android.R.attr.state_enabled};
		states[2] = new int[]{};
		return new ColorStateList(states, colors);
	}

	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView hv = null;
			// A new TextView carrying the label, the icon on top and the holder tag is built only
			// when no view is recycled. A recycled view is returned through its holder.
			if (convertView == null) {
				hv = new HoldView();
				hv.platform = new TextView(context);
				hv.platform.setGravity(Gravity.CENTER);
				hv.platform.setText(platformName[position]);
				hv.platform.setTextSize(14);
				hv.platform.setTextColor(createColorStateList(Color.BLACK, Color.GRAY));
				Drawable icon = platformIcon[position];
				// The icon side scales with screen width. For example, at 1080 px it is
				// 1080*96/720 = 144 px.
				icon.setBounds(0, 0, DisplayUtils.SCREEN_WIDTH_PIXELS * 96 / 720, DisplayUtils.SCREEN_WIDTH_PIXELS * 96 / 720);
				hv.platform.setCompoundDrawables(null, icon, null, null);
				hv.platform.setCompoundDrawablePadding(10);

				hv.platform.setTag(hv);
			} else {
				hv = (HoldView) convertView.getTag();
			}
			return hv.platform;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return platformName.length;
		}

		class HoldView {
			public TextView platform = null;
		}
	};

	public boolean isShow() {
		return isShow;
	}

}
