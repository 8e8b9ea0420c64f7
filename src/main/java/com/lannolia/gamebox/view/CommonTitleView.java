package com.lannolia.gamebox.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannolia.gamebox.R;

/**
 * Title bar: back button (id 1), centred title, and buttons 2 ("个人") and 3 ("排行") on the right.
 */
public class CommonTitleView extends RelativeLayout {

	/**
	 * Only this type starts hidden; any other value, not just 4, leaves the bar visible.
	 */
	private static final int TYPE_GAME = 5;

	private final float density;
	private final float titleHeight;

	public CommonTitleView(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
		titleHeight = 48 * density;
		setBackgroundColor(0xff2d2d2d);
		setMinimumHeight((int) titleHeight);
		// Touches on the bar must not reach the views underneath.
		setClickable(true);
	}

	/**
	 * Builds the bar. Type 4 is the game center's bar (shown), type 5 a game's bar (starts hidden).
	 */
	public void setParams(int type, String title, View.OnClickListener listener) {
		// Clearing first lets setParams be called again without duplicate buttons or repeated ids.
		removeAllViews();
		int buttonWidth = (int) (56 * density);

		Button back = createButton(1, "返回", buttonWidth, listener);
		((LayoutParams) back.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
		addView(back);

		// The personal button is placed LEFT_OF id 3, so changing this id means changing that rule
		// too.
		Button rank = createButton(3, "排行", buttonWidth, listener);
		((LayoutParams) rank.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
		addView(rank);

		Button personal = createButton(2, "个人", buttonWidth, listener);
		((LayoutParams) personal.getLayoutParams()).addRule(LEFT_OF, 3);
		addView(personal);

		// Equal side margins as wide as the two right buttons keep the title centred.
		TextView titleView = new TextView(getContext());
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) titleHeight);
		// With 56 dp buttons, each margin is 112 dp. At density 2 that is 112 px buttons and 224
		// px margins.
		titleParams.leftMargin = titleParams.rightMargin = 2 * buttonWidth;
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);

		setVisibility(type == TYPE_GAME ? GONE : VISIBLE);
	}

	/**
	 * The id is what callers look up with findViewById and what the shared listener sees on click.
	 */
	private Button createButton(int id, String text, int width,
			View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setTextSize(15);
		button.setBackgroundResource(R.drawable.title_button_bg);
		button.setPadding(0, 0, 0, 0);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(listener);
		// Buttons take the full 48 dp bar height.
		button.setLayoutParams(new LayoutParams(width, (int) titleHeight));
		return button;
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	/** Height of the bar in pixels (48 dp), valid before layout. */
	public float getTitleHeight() {
		return titleHeight;
	}
}
