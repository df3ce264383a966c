/*
 * Robolectric tests of the game screen with native graphics, so the grid is really drawn and its
 * pixels can be read. Each test opens the first 5x5 crossword through the Play helpers. It then
 * taps cells, clicks clues, presses keyboard keys or menu items. It checks the CrossData read by
 * reflection, the clue texts and the colours of the rendered bitmap. Positions follow Play.cell's
 * layout, and the pixel numbers take the grid's left edge at 60 px and a cell at 39 px, as the
 * pinch test states.
 */
package com.zenrivio.UkrCrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.Activity.ActivityGame;
import com.zenrivio.UkrCrosswords.Activity.ActivityMain;
import com.zenrivio.UkrCrosswords.Activity.CrosswordListActivity;
import com.zenrivio.UkrCrosswords.Data.CrossData;
import com.zenrivio.UkrCrosswords.Database.AppDatabase;
import com.zenrivio.UkrCrosswords.View.CrossSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game screen, reached from the start screen through the catalog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	/**
	 * The colour a black square is drawn in; pixels are compared with it exactly.
	 */
	private static final int BLACK_SQUARE = Color.parseColor("#444444");

	@Test
	public void openingACrosswordShowsGridCluesAndKeyboard() throws Exception {
		ActivityGame game = Play.firstGame().get();

		assertEquals(5, Play.data(game).mWidth);
		assertTrue(Play.grid(game).getWidth() > 0 && Play.grid(game).getHeight() > 0);
		// With the left edge at 60 and 39 px cells, x is the middle of the fifth cell of row 0 and
		// y the middle of that row, which must be a black square.
		assertEquals(BLACK_SQUARE, Play.render(Play.grid(game)).getPixel(60 + 4 * 39 + 19, 19));
		ListView across = game.findViewById(R.id.askHorListView);
		ListView down = game.findViewById(R.id.askVertListView);
		assertEquals("1. Найрідніша людина", ((TextView) across.getChildAt(0)).getText().toString());
		assertEquals("2. Чотири десятки", ((TextView) across.getChildAt(1)).getText().toString());
		assertEquals(2, down.getCount());
		assertEquals("Найрідніша людина", text(game, R.id.askTextView));
		assertEquals(34, ((android.inputmethodservice.KeyboardView) game.findViewById(R.id.keyboard))
				.getKeyboard().getKeys().size());
	}

	@Test
	public void anIdWithNoRowFinishesTheGameScreenAtOnce() {
		ActivityController<ActivityGame> game = Robolectric.buildActivity(ActivityGame.class,
				new Intent(Intent.ACTION_MAIN).putExtra("ID", 99L)).create();
		assertTrue(game.get().isFinishing());
		game.destroy(); // the platform's next step after a finish in onCreate
	}

	@Test
	public void tapsAndCluesChooseTheWord() throws Exception {
		ActivityGame game = Play.firstGame().get();
		CrossData data = Play.data(game);

		Play.tapCell(game, 0, 0); // the current cell again: its down word
		assertEquals("Велике поселення з вулицями й площами", text(game, R.id.askTextView));
		Play.tapCell(game, 0, 0); // and back across
		assertEquals("Найрідніша людина", text(game, R.id.askTextView));
		Play.tapCell(game, 2, 0); // another cell of the word: the cursor moves
		// getCell takes the row and then the column, while tapCell takes the column and then the
		// row.
		assertTrue(data.getCell(0, 2).isCurrent() && !data.getCell(0, 0).isCurrent());

		Play.tapCell(game, 2, 1); // a black square
		Play.tap(Play.grid(game), 30, 20); // left of the grid
		Play.tap(Play.grid(game), 200, 198); // below it
		assertEquals("Найрідніша людина", text(game, R.id.askTextView));
		assertTrue(data.getCell(0, 2).isCurrent());

		ListView down = game.findViewById(R.id.askVertListView);
		// Clicking the second down clue moves the cursor to that word's first cell, row 2 column
		// 4.
		down.performItemClick(down.getChildAt(1), 1, down.getItemIdAtPosition(1));
		assertEquals("Найбільший морський ссавець", text(game, R.id.askTextView));
		assertTrue(data.getCell(2, 4).isCurrent());

		// Clicking the clue text opens a dialog titled with the clue's number and holding its full
		// text.
		game.findViewById(R.id.askTextView).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("3", shadowOf(dialog).getTitle().toString());
		assertEquals("Найбільший морський ссавець", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void keysWriteAndEraseAndARightWordIsLocked() throws Exception {
		ActivityGame game = Play.firstGame().get();
		CrossData data = Play.data(game);
		ListView across = game.findViewById(R.id.askHorListView);
		// Selects the second across word, which lies in row 2.
		across.performItemClick(across.getChildAt(1), 1, across.getItemIdAtPosition(1));

		// After four letters the cursor sits on the word's last cell, column 4.
		Play.type(game, "сорп");
		assertEquals('п', data.getCell(2, 3).getViewLetter());
		assertTrue(data.getCell(2, 4).isCurrent());
		Play.type(game, "\bок"); // delete steps back onto the wrong letter, which is typed over
		assertEquals('о', data.getCell(2, 3).getViewLetter());
		// The word is now right: it reports done and its cells are marked true.
		assertTrue(data.getCurrentWord().isDone() && data.getCell(2, 0).isTrue());

		// Two deletes and a letter on a right word change nothing, since the word is locked.
		Play.type(game, "\b\bа");
		assertEquals("сорок", word(data, 2));
		// Column 1, row 2 is a cell of the solved word; its colour is read 15 px right of and
		// below the centre, still inside a 39 px cell.
		float[] solved = Play.cell(game, 1, 2);
		assertEquals(Color.parseColor("#FAFF76"),
				Play.render(Play.grid(game)).getPixel((int) solved[0] + 15, (int) solved[1] + 15));
	}

	@Test
	public void theLastRightWordWinsAndOkClosesTheGame() throws Exception {
		ActivityGame game = Play.firstGame().get();
		ListView across = game.findViewById(R.id.askHorListView);
		ListView down = game.findViewById(R.id.askVertListView);

		// Each later word is typed without its first letter, which a crossing word has already put
		// in place.
		Play.type(game, "мама");
		down.performItemClick(down.getChildAt(0), 0, down.getItemIdAtPosition(0));
		Play.type(game, "істо");
		across.performItemClick(across.getChildAt(1), 1, across.getItemIdAtPosition(1));
		Play.type(game, "орок");
		down.performItemClick(down.getChildAt(1), 1, down.getItemIdAtPosition(1));
		// The latest dialog is still the catalog's loading dialog, so no win dialog has been shown
		// yet.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // no win yet
		Play.type(game, "ит");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Вітаємо! Кросворд розгадано!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main looper run what the OK click posted before finishing is checked.
		Play.idle(0);
		assertTrue(game.isFinishing());
	}

	@Test
	public void leavingSavesLettersProgressAndContinueReopensThem() throws Exception {
		ActivityController<ActivityMain> main = Play.start();
		ActivityController<CrosswordListActivity> catalog = Play.catalog(main.get());
		ActivityController<ActivityGame> game = Play.open(catalog.get(), 0);
		// The start screen and the catalog are stopped as they would be behind the game, so their
		// restarts below take the real return path.
		main.pause().stop();
		catalog.pause().stop();
		Play.type(game.get(), "мам");
		game.pause().stop().destroy();

		catalog.restart().start().resume();
		ProgressBar progress = Play.loaded(catalog.get()).findViewById(R.id.progress);
		assertEquals(22, progress.getProgress()); // 3 of 14 letter cells, rounded up
		catalog.pause().stop().destroy();

		main.restart().start().resume();
		Button resume = main.get().findViewById(R.id.continueButton);
		assertEquals(View.VISIBLE, resume.getVisibility());
		// Continue reopens the last crossword with its save; row 0 holds the three letters and one
		// blank.
		ActivityGame again = Play.click(main.get(), R.id.continueButton, ActivityGame.class).get();
		assertEquals("мам ", word(Play.data(again), 0));
	}

	@Test
	public void aPauseKeepsWhatWasTypedOnAReopenedCrossword() throws Exception {
		ActivityController<CrosswordListActivity> catalog = Play.catalog(Play.start().get());
		ActivityController<ActivityGame> game = Play.open(catalog.get(), 0);
		Play.type(game.get(), "ма");
		game.pause().stop().destroy();

		game = Play.open(catalog.get(), 0); // opened with a save
		// Taps the third cell of row 0 so the next letter lands after the two saved ones.
		Play.tapCell(game.get(), 2, 0);
		Play.type(game.get(), "м");
		// A pause and resume in between must keep the letter in memory as well.
		game.pause().stop().restart().start().resume();
		assertEquals("мам ", word(Play.data(game.get()), 0));
		game.pause().stop().destroy();

		// The save has one character per cell, 25 for a 5x5 grid, with blanks stored as spaces.
		assertEquals("мам" + " ".repeat(22), new AppDatabase(catalog.get()).getSave(1));
		catalog.pause().stop().restart().start().resume();
		ProgressBar progress = Play.loaded(catalog.get()).getChildAt(0).findViewById(R.id.progress);
		assertEquals(22, progress.getProgress());
	}

	@Test
	public void menuShowsErrorsAndZoomsAndTheZoomIsKept() throws Exception {
		ActivityController<ActivityGame> controller = Play.firstGame();
		ActivityGame game = controller.get();
		Play.type(game, "х");
		float[] wrong = Play.cell(game, 0, 0);

		// The first call shows errors, so the wrong letter's cell is drawn red; the second call
		// only opens the menu and reads the item's title, which is now the other label.
		assertEquals("Показати помилки", Play.menu(game, R.id.menu_error, true).getTitle().toString());
		assertEquals(Color.RED, Play.render(Play.grid(game)).getPixel((int) wrong[0] + 15, (int) wrong[1] + 15));
		assertEquals("Сховати помилки", Play.menu(game, R.id.menu_error, false).getTitle().toString());

		// The black square's drawn width at the fitted zoom, read along y 10.
		int fitted = blackSquare(game)[1];
		Play.menu(game, R.id.menu_zoom_in, true);
		Play.menu(game, R.id.menu_zoom_in, true);
		Play.menu(game, R.id.menu_zoom_out, true);
		int zoomed = blackSquare(game)[1];
		// Two zoom-ins and one zoom-out should scale the square by 1.1 twice and by 0.9 once,
		// within 1.5 px of rounding.
		assertEquals(fitted * 1.1 * 1.1 * 0.9, zoomed, 1.5);
		controller.pause().stop().destroy();

		// A newly opened game starts at the zoom the last one ended with.
		ActivityGame again = Play.firstGame().get();
		assertEquals(zoomed, blackSquare(again)[1], 1);
	}

	@Test
	public void pinchZoomsAboutTheFingersAndDragScrolls() throws Exception {
		ActivityGame game = Play.firstGame().get();
		CrossSurfaceView view = (CrossSurfaceView) Play.grid(game);

		// The fingers are centred at x 157.5, the middle of the grid, and spread from 180 to 540
		// px apart, a threefold span.
		pinch(view, 157.5f, 100, 180, 540);
		float zoom = view.getZoomValue();
		assertTrue(String.valueOf(zoom), zoom > 2);
		// the grid point under the fingers stays there: the grid's left edge was 97.5 px left of
		// them, the black squares of the second row begin a cell further right
		int[] squares = Play.darkRun(Play.render(view), 20);
		assertEquals(157.5 - 97.5 * zoom + 39 * zoom, squares[0], 1);

		// A 40 px drag to the right moves the drawing by the same 40 px.
		drag(view, 100, 40);
		assertEquals(squares[0] + 40, Play.darkRun(Play.render(view), 20)[0], 1);
		// The second drag stops where the grid's left edge meets the view's, so the squares begin
		// one zoomed cell from x 0.
		drag(view, 100, 200); // no further than the grid's left edge
		assertEquals(39 * zoom, Play.darkRun(Play.render(view), 20)[0], 1);

		Play.tap(view, 20 * zoom, 20); // the second row's only letter, of the down word
		assertEquals("Велике поселення з вулицями й площами", text(game, R.id.askTextView));
	}

	@Test
	public void adBannerStaysHidden() throws Exception {
		ActivityGame game = Play.firstGame().get();
		// Idles for a second so that anything posted to show the banner would have run.
		Play.idle(1000);
		assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
	}

	private static String text(ActivityGame game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a row's letters from column 0 up to the first invalid cell or the grid's width.
	 */
	private static String word(CrossData data, int row) {
		StringBuilder word = new StringBuilder();
		for (int x = 0; x < data.mWidth && data.getCell(row, x).isValid(); x++) {
			word.append(data.getCell(row, x).getViewLetter());
		}
		return word.toString();
	}

	/** Where the first row's black square is drawn: start and width. */
	private static int[] blackSquare(ActivityGame game) {
		Bitmap shown = Play.render(Play.grid(game));
		return Play.darkRun(shown, 10);
	}

	/**
	 * Two fingers on a horizontal line through y, centred on x; the span changes in ten steps of
	 * 20 ms, then the second finger lifts and then the first.
	 */
	private static void pinch(View view, float x, float y, float fromSpan, float toSpan) {
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(start, 0, MotionEvent.ACTION_DOWN, x - fromSpan / 2, y));
		// The pointer index in the action's high bits marks the second finger, index 1, as the one
		// going down.
		view.dispatchTouchEvent(event(start, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - fromSpan / 2, y, x + fromSpan / 2, y));
		float span = fromSpan;
		for (int i = 1; i <= 10; i++) {
			span = fromSpan + (toSpan - fromSpan) * i / 10;
			view.dispatchTouchEvent(event(start, 10 + 20 * i, MotionEvent.ACTION_MOVE, x - span / 2, y, x + span / 2, y));
		}
		view.dispatchTouchEvent(event(start, 250, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				x - span / 2, y, x + span / 2, y));
		view.dispatchTouchEvent(event(start, 260, MotionEvent.ACTION_UP, x - span / 2, y));
		// Lets the timers the detectors posted run out before the test reads the view.
		Play.idle(400);
	}

	private static void drag(View view, float x, float dx) {
		// Ten moves along y 10 over 200 ms, with the release at 1 s.
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(event(start, 0, MotionEvent.ACTION_DOWN, x, 10));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(event(start, 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, 10));
		}
		view.dispatchTouchEvent(event(start, 1000, MotionEvent.ACTION_UP, x + dx, 10));
		Play.idle(400);
	}

	/** A touch event of one or two fingers, at x, y pairs. */
	private static MotionEvent event(long down, long after, int action, float... points) {
		// Pointer ids follow the order of the pairs, and keeping the same ids across a gesture
		// lets the detectors track each finger.
		int count = points.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[2 * i];
			coords[i].y = points[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// The down time is the gesture's start and the event time adds the offset; the trailing
		// arguments are meta state, buttons, x and y precision, device, edge flags, source and
		// flags.
		return MotionEvent.obtain(down, down + after, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
