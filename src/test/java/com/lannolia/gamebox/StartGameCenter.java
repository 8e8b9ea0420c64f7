/*
 * Runs GameCenter under Robolectric with native graphics, waits for the game grid to load and a
 * one-second pause, then prints the banners and game grids and draws the whole window into a PNG.
 */
package com.lannolia.gamebox;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lannolia.gamebox.entity.Banner;
import com.lannolia.gamebox.entity.Game;
import com.lannolia.gamebox.ui.GameCenter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches GameCenter against the stand-in API server, prints what
 * the screen holds and writes a picture of the window to target/game_center.png.
 */
public class StartGameCenter extends AppTest {

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void start() throws Exception {
		GameCenter activity = Robolectric.buildActivity(GameCenter.class).setup().get();
		GridView list = (GridView) activity.findViewById(R.id.view_game_list);
		// An adapter on the grid is taken as the sign that the game list has loaded.
		waitFor(() -> list.getAdapter() != null);
		// the first-run tip: closed as a user would, then the images have time to arrive
		activity.findViewById(R.id.tipImage).performClick();
		// waitFor serves as a one-second pause here: its condition turns true only once nanoTime
		// passes end.
		long end = System.nanoTime() + 1_000_000_000L;
		waitFor(() -> System.nanoTime() > end);

		System.out.println("GameBox game center, API " + server.url());
		// banners is a private field of GameCenter, so it is read by reflection.
		Field banners = GameCenter.class.getDeclaredField("banners");
		banners.setAccessible(true);
		for (Banner banner : (List<Banner>) banners.get(activity)) {
			System.out.println("banner: " + banner.getName());
		}
		print("game", list.getAdapter());
		// The played grid is printed only when its section is visible.
		if (activity.findViewById(R.id.ll_played).getVisibility() == View.VISIBLE) {
			print("played", ((GridView) activity.findViewById(R.id.view_played)).getAdapter());
		}

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the window's laid-out size; with the native graphics mode set above,
		// draw fills it with real pixels.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/game_center.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window: " + png.getAbsolutePath());
	}

	private static void print(String what, ListAdapter adapter) {
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item is cast to Game, so an adapter holding any other type would throw
			// ClassCastException.
			Game game = (Game) adapter.getItem(i);
			System.out.println(what + ": " + game.getName() + " (" + game.getFake_users() + " played)");
		}
	}
}
