/*
 * Shared steps for the Robolectric tests, each acting as a player would: start the main activity,
 * click through to the catalog and a game, tap the grid, and press keyboard keys and menu items.
 * An activity started by a click is taken from the shadow's next started intent and built with
 * setup. Time moves on by idling the main looper. The helpers also read the game's private
 * CrossData, render a view into a bitmap and find runs of dark pixels, so tests can check what is
 * drawn.
 */
package com.zenrivio.UkrCrosswords;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListView;

import com.zenrivio.UkrCrosswords.Activity.ActivityGame;
import com.zenrivio.UkrCrosswords.Activity.ActivityMain;
import com.zenrivio.UkrCrosswords.Activity.CrosswordListActivity;
import com.zenrivio.UkrCrosswords.Data.CrossData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** What a player does, from the app's start: the tests' shared steps. */
class Play {

	static ActivityController<ActivityMain> start() {
		return Robolectric.buildActivity(ActivityMain.class).setup();
	}

	/** Clicks a view and builds the activity that the click starts. */
	static <T extends Activity> ActivityController<T> click(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return next(from, type);
	}

	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test if the click started no activity; setup then takes the new activity
		// through create, start and resume.
		assertNotNull(intent);
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Waits until the catalog's worker thread is done and its grid is filled. */
	static GridView loaded(CrosswordListActivity catalog) throws InterruptedException {
		GridView grid = catalog.findViewById(R.id.gridview);
		// The catalog loads on a real worker thread, so this sleeps for real between looper idles,
		// for at most 1000 rounds of 10 ms, about 10 s, before the assert below fails.
		for (int i = 0; i < 1000 && (grid.getAdapter() == null || loading()); i++) {
			Thread.sleep(10);
			idle(0);
		}
		// A last 100 ms lets the grid bind its items after the dialog is gone.
		idle(100);
		assertNotNull(grid.getAdapter());
		return grid;
	}

	static boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A ProgressDialog counts as loading only while it is showing and its window is visible,
		// because getLatestDialog still returns it after it has been hidden.
		return dialog instanceof ProgressDialog && dialog.isShowing()
				&& dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE;
	}

	static ActivityController<CrosswordListActivity> catalog(Activity main) throws InterruptedException {
		ActivityController<CrosswordListActivity> catalog = click(main, R.id.catalogButton,
				CrosswordListActivity.class);
		loaded(catalog.get());
		return catalog;
	}

	static ActivityController<ActivityGame> open(CrosswordListActivity catalog, int position) {
		GridView grid = catalog.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		ActivityController<ActivityGame> game = next(catalog, ActivityGame.class);
		idle(100);
		return game;
	}

	/** The first crossword, opened from the start screen through the catalog. */
	static ActivityController<ActivityGame> firstGame() throws InterruptedException {
		return open(catalog(start().get()).get(), 0);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static CrossData data(ActivityGame game) throws ReflectiveOperationException {
		// The game keeps its CrossData in a private field that is read here by reflection, so
		// renaming that field breaks every test that uses it.
		Field field = ActivityGame.class.getDeclaredField("mCrossData");
		field.setAccessible(true);
		return (CrossData) field.get(game);
	}

	static View grid(Activity game) {
		return game.findViewById(R.id.CrosswordView);
	}

	/** The centre of a cell of a grid fitted into the view (zoom 1), as CrossDrawable lays it. */
	static float[] cell(ActivityGame game, int x, int y) throws ReflectiveOperationException {
		CrossData data = data(game);
		// Worked example: a 320 by 200 view gives 315 by 195, so k = min(63, 39) = 39; since the
		// height limits, the grid is centred, with left = 157.5 - 97.5 = 60.
		float width = grid(game).getWidth() - 5, height = grid(game).getHeight() - 5;
		float k = Math.min(width / data.mWidth, height / data.mHeight);
		float left = width / data.mWidth < height / data.mHeight ? 0 : width / 2 - data.mWidth * k / 2;
		return new float[] {left + (x + 0.5f) * k, (y + 0.5f) * k};
	}

	static void tapCell(ActivityGame game, int x, int y) throws ReflectiveOperationException {
		float[] point = cell(game, x, y);
		tap(grid(game), point[0], point[1]);
	}

	/** Taps a point of the grid view, then waits until the tap is known to be single. */
	static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up 50 ms apart at one point make a tap; the 400 ms idle passes the double-tap
		// timeout, so the tap is confirmed as single.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(400);
	}

	/** Presses the on-screen keyboard's keys, one a character ('\b' is delete). */
	static void type(Activity game, String keys) {
		KeyboardView view = game.findViewById(R.id.keyboard);
		for (char c : keys.toCharArray()) {
			// '\b' maps to the keyboard's delete code; any other character is its own code.
			int code = c == '\b' ? Keyboard.KEYCODE_DELETE : c;
			for (Keyboard.Key key : view.getKeyboard().getKeys()) {
				// Every key whose first code matches is pressed, and a character with no key
				// presses nothing without failing.
				if (key.codes[0] == code) {
					// Key bounds are relative to the keyboard, so the view's padding is added to
					// hit the key's centre.
					float x = key.x + key.width / 2f + view.getPaddingLeft();
					float y = key.y + key.height / 2f + view.getPaddingTop();
					long now = SystemClock.uptimeMillis();
					// Touches go straight to the KeyboardView's onTouchEvent; the 50 ms idle lets
					// it deliver the key before the next one.
					view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
					view.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
					idle(50);
				}
			}
		}
	}

	/** Opens the options menu with the game's menu button; clicks the item when asked to. */
	static MenuItem menu(Activity game, int id, boolean click) {
		game.findViewById(R.id.menuButton).performClick();
		idle(0);
		// The options menu opens in its own window, so every root view the window manager holds is
		// searched for a ListView with the item.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View panel = windows.getRootView(name);
			ListView list = panel == null ? null : findList(panel);
			for (int i = 0; list != null && i < list.getCount(); i++) {
				if (list.getItemAtPosition(i) instanceof MenuItem
						&& ((MenuItem) list.getItemAtPosition(i)).getItemId() == id) {
					MenuItem item = (MenuItem) list.getItemAtPosition(i);
					if (click) {
						list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
					} else {
						// When not clicking, the menu is closed so later steps see the game again.
						game.closeOptionsMenu();
					}
					idle(0);
					return item;
				}
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	/**
	 * Searches depth-first and returns the first ListView found, or null.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView list = findList(group.getChildAt(i));
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** What the view shows now (native graphics). */
	static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Start and length of the longest run of dark pixels (black squares) along a row. */
	static int[] darkRun(Bitmap bitmap, int y) {
		int[] best = {0, 0};
		for (int x = 0, start = 0; x <= bitmap.getWidth(); x++) {
			// A pixel whose red value is above 0x80 ends a run; the extra step at x == width
			// closes a run that reaches the right edge.
			if (x == bitmap.getWidth() || Color.red(bitmap.getPixel(x, y)) > 0x80) {
				// Only a strictly longer run replaces the best one, so on a tie the leftmost run
				// wins; a row with no dark pixels gives {0, 0}.
				if (x - start > best[1]) {
					best = new int[] {start, x - start};
				}
				start = x + 1;
			}
		}
		return best;
	}
}
