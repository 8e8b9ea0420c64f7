package com.lannolia.gamebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import com.lannolia.gamebox.ui.GameCenter;
import com.lannolia.gamebox.view.MyGrideView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameCenterTest extends AppTest {

	private GameCenter launch() {
		ActivityController<GameCenter> controller = Robolectric.buildActivity(GameCenter.class).setup();
		return controller.get();
	}

	private static int count(GameCenter activity, int gridId) {
		ListAdapter adapter = ((MyGrideView) activity.findViewById(gridId)).getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Test
	public void firstLaunchLoadsBannersAndGamesFromServer() {
		GameCenter activity = launch();
		waitFor(() -> count(activity, R.id.view_game_list) == 20);
		assertEquals(View.GONE, activity.findViewById(R.id.ll_played).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tip).getVisibility());
	}
}
