/*
 * Robolectric tests of the crossword list screen, each reaching it from the start screen through
 * the Play helpers. Some tests build an older app database file by hand, then open the catalog.
 * Each test waits for the catalog's worker to fill the grid, then checks each row's id and
 * _progress column through the grid's cursors. One test also checks that letters typed in a game
 * reach the list's progress after the catalog restarts.
 */
package com.zenrivio.UkrCrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.Activity.ActivityGame;
import com.zenrivio.UkrCrosswords.Activity.CrosswordListActivity;
import com.zenrivio.UkrCrosswords.Database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The catalog: first open, list update, upgrade from a database before version 18. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstOpenLoadsTheListBehindAProgressDialog() throws Exception {
		ActivityController<CrosswordListActivity> controller = Play.click(Play.start().get(),
				R.id.catalogButton, CrosswordListActivity.class);
		GridView grid = Play.loaded(controller.get());

		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The latest dialog is the one the catalog showed while loading; loaded has already waited
		// for it to go away.
		assertEquals("Завантаження", shadowOf(dialog).getTitle().toString());
		assertFalse(Play.loading());
		assertEquals(2, grid.getCount());
		ViewGroup item = (ViewGroup) grid.getChildAt(1);
		assertNotNull(((ImageView) item.findViewById(R.id.icon)).getDrawable());
		assertEquals("5x5", ((TextView) item.findViewById(R.id.SizeTextView)).getText().toString());
		assertEquals(0, ((ProgressBar) item.findViewById(R.id.progress)).getProgress());
	}

	@Test
	public void newerListVersionAddsOnlyTheNewRows() throws Exception {
		// A version 18 file already has the _progress column, placed before save, so an existing
		// row can carry progress 31.
		SQLiteDatabase db = database(18, "_progress INTEGER, ");
		db.insert("list", null, row(1, "cross_1", "мама", 31));
		db.close();
		// A stored list version of 0 is older than the one the catalog writes after its update,
		// which is 1 as asserted below.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putInt("CROSS_LIST_VERSION", 0).commit();

		ActivityController<CrosswordListActivity> catalog = Play.catalog(Play.start().get());
		catalog.pause().stop().restart().start().resume();
		GridView grid = Play.loaded(catalog.get());

		assertEquals(1, context.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getInt("CROSS_LIST_VERSION", -1));
		// Row 1 keeps its progress and save and row 2 is added with 0, so existing rows are left
		// as they were.
		assertEquals("[1:31, 2:0]", rows(grid));
		assertEquals(31, ((ProgressBar) grid.getChildAt(0).findViewById(R.id.progress)).getProgress());
		assertEquals("мама", new AppDatabase(context).getSave(1));
	}

	@Test
	public void upgradeFillsProgressFromSavesAndListsEachCrosswordOnce() throws Exception {
		// A version 17 file has no _progress column; the upgrade must add the column and compute
		// its value from each save.
		SQLiteDatabase db = database(17, "");
		// Four letters and 21 spaces make a 25-character save, one character for each cell of a
		// 5x5 grid.
		String save = "мама" + " ".repeat(21);
		db.insert("list", null, row(1, "cross_1", save, null));
		db.insert("list", null, row(2, "cross_2", "", null));
		db.close();

		GridView grid = Play.loaded(Play.catalog(Play.start().get()).get());

		// 4 letters of the 25 cells the save holds
		assertEquals("[1:16, 2:0]", rows(grid));
		assertEquals(16, ((ProgressBar) grid.getChildAt(0).findViewById(R.id.progress)).getProgress());
		// The upgrade leaves the save text as it was, trailing spaces included.
		assertEquals(save, new AppDatabase(context).getSave(1));
	}

	@Test
	public void returningAfterTheListUpdateRequeriesEveryCursorOfTheGrid() throws Exception {
		ActivityController<CrosswordListActivity> catalog = Play.catalog(Play.start().get());
		Play.open(catalog.get(), 0).pause().stop().destroy();
		catalog.pause().stop().restart().start().resume(); // the list update runs
		Play.loaded(catalog.get());

		ActivityController<ActivityGame> game = Play.open(catalog.get(), 0);
		// The catalog is paused and stopped, as it would be behind the game, before any letters
		// are typed.
		catalog.pause().stop();
		Play.type(game.get(), "мам");
		game.pause().stop().destroy();
		catalog.restart();
		// what the platform does on a restart, and Robolectric leaves out
		for (Cursor cursor : shadowOf(catalog.get()).getManagedCursors()) {
			assertTrue(cursor.requery());
		}
		catalog.start().resume();
		Play.idle(100);

		GridView grid = catalog.get().findViewById(R.id.gridview);
		// Three typed letters show as 22 only if the requeried cursors read the new progress.
		assertEquals("[1:22, 2:0]", rows(grid));
		assertEquals(22, ((ProgressBar) grid.getChildAt(0).findViewById(R.id.progress)).getProgress());
	}

	/** The app's database file at a version, its table as that version had it. */
	private SQLiteDatabase database(int version, String progressColumn) {
		// The parent folder may not exist yet in a fresh test app, and openOrCreateDatabase needs
		// it.
		context.getDatabasePath("db1").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("db1"), null);
		// progressColumn is spliced in before save; passing none gives the table without
		// _progress.
		db.execSQL("CREATE TABLE list (_id INTEGER, title TEXT, size TEXT, filename TEXT, state INTEGER, "
				+ progressColumn + "save TEXT, icon TEXT)");
		db.setVersion(version);
		return db;
	}

	private static ContentValues row(int id, String filename, String save, Integer progress) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("title", "Кросворд " + id);
		values.put("size", "5x5");
		values.put("filename", filename);
		values.put("state", 0);
		values.put("save", save);
		values.put("icon", "icon");
		// A null progress leaves the column out, which the version 17 table requires because it
		// has no such column.
		if (progress != null) {
			values.put("_progress", progress);
		}
		return values;
	}

	/** Each row the catalog lists, as id:progress. */
	private static String rows(GridView grid) {
		StringBuilder rows = new StringBuilder("[");
		for (int i = 0; i < grid.getCount(); i++) {
			// Each grid item is the adapter's cursor moved to that row; column 0 is read as the
			// id.
			Cursor cursor = (Cursor) grid.getItemAtPosition(i);
			rows.append(i > 0 ? ", " : "").append(cursor.getLong(0)).append(':')
					.append(cursor.getInt(cursor.getColumnIndex("_progress")));
		}
		return rows.append(']').toString();
	}
}
