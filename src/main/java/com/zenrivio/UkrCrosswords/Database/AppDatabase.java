/*
 * Keeps a SQLite table of crossword list entries, seeded from the bundled list XML resource,
 * together with each entry's saved text and progress. The private helper creates the table on
 * first open and raises a flag. load() inserts every XML row only when that flag is set, while
 * update() inserts only XML rows whose id is not stored yet. The read methods return cursors the
 * caller must close, and updateSave writes the save text and progress back. onUpgrade adds the
 * progress column for versions below 18 and fills it from each stored save via
 * CrossData.getSaveProgress.
 */
package com.zenrivio.UkrCrosswords.Database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenrivio.UkrCrosswords.Data.CrossData;
import com.zenrivio.UkrCrosswords.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class AppDatabase {
	/**
	 * Element and attribute names as they appear in the list XML resource.
	 */
	public static final String TAG_LIST = "list";
	public static final String TAG_ROW = "row";
	public static final String TAG_VERSION = "version";

	public static final String ATTR_ID = "id";
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_SIZE = "size";
	public static final String ATTR_ICON = "icon";
	public static final String ATTR_FILENAME = "filename";
	public static final String ATTR_VALUE = "value";

	/**
	 * Column names of the list table, which is built in DbOpenHelper.onCreate.
	 */
	public static final String COL_ID = "_id";
	public static final String COL_TITLE = "title";
	public static final String COL_SIZE = "size";
	public static final String COL_ICON = "icon";
	public static final String COL_FILENAME = "filename";
	public static final String COL_PROGRESS = "_progress";
	public static final String COL_SAVE = "save";
	public static final String COL_STATE = "state";

	public static final String IDX_LIST = "idx_list";

	public static final String TABLE_LIST = "list";

	static final String DATABASE_NAME = "db1";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, and
	 * onUpgrade migrates only from versions below 18.
	 */
	static final int DATABASE_VERSION = 18;

	private DbOpenHelper openHelper;
	private Context context;

	public AppDatabase(Context context) {
		this.context = context;
		openHelper = new DbOpenHelper(context);
	}

	/**
	 * Seeds the table only when the helper created the database in this process.
	 * Missing XML attributes are stored as null. Any failure surfaces as a RuntimeException
	 * without the original cause.
	 */
	public void load() {
		try {
			// isCreated opens the database first, so onCreate has already run when the flag is
			// read; on an existing database nothing is inserted.
			if (openHelper.isCreated()) {
				final SQLiteDatabase database = openHelper.getWritableDatabase();
				final XmlResourceParser xpp = context.getResources().getXml(
					R.xml.list);
				final ContentValues values = new ContentValues();
				// Walks every parser event; only start tags named row produce an insert, and the
				// shared values object is cleared per row so no field carries over from the
				// previous row.
				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					if (xpp.getEventType() == XmlPullParser.START_TAG) {
						if (xpp.getName().equals(AppDatabase.TAG_ROW)) {
							values.clear();
							values.put(COL_ID, xpp.getAttributeValue(null, AppDatabase.ATTR_ID));
							values.put(COL_TITLE, xpp.getAttributeValue(null, AppDatabase.ATTR_TITLE));
							values.put(COL_SIZE, xpp.getAttributeValue(null, AppDatabase.ATTR_SIZE));
							values.put(COL_ICON, xpp.getAttributeValue(null, AppDatabase.ATTR_ICON));
							values.put(COL_FILENAME, xpp.getAttributeValue(null, AppDatabase.ATTR_FILENAME));
							// New rows start with progress 0, an empty save and state 0.
							values.put(COL_PROGRESS, 0);
							values.put(COL_SAVE, "");
							values.put(COL_STATE, 0);
							database.insert(TABLE_LIST, null, values);
						}
					}
					xpp.next();
				}
				xpp.close();
			}
		} catch (Exception e) {
			throw new RuntimeException("database not load");
		}
	}
	
	/**
	 * Adds XML rows missing from an existing table and leaves stored rows, with their save and
	 * progress, untouched: with stored ids {1, 2} and XML ids 1, 2, 3, only 3 is inserted. A row
	 * without an id attribute makes trim throw, which surfaces as a RuntimeException.
	 */
	public void update() {
		try {
			Log.d("", "6666 "+openHelper.isCreated()+" 3r 43r34t");
			final HashSet<String> ids = new HashSet<String>();
			final SQLiteDatabase readDb = openHelper.getReadableDatabase();
			final String resultColumns[] = {COL_ID};
			final Cursor readCur = readDb.query(TABLE_LIST, resultColumns, null, null,
				null, null, null, null);
			// On an empty table moveToFirst fails and isAfterLast is true, so ids stays empty and
			// every XML row is inserted.
			readCur.moveToFirst();
			while (!readCur.isAfterLast()) {
				final String id = readCur.getString(0);
				ids.add(id);
				readCur.moveToNext();
			}
			readCur.close();
			Log.d("", "7777"+ids.toString());
			
			final SQLiteDatabase database = openHelper.getWritableDatabase();
			final XmlResourceParser xpp = context.getResources().getXml(
				R.xml.list);
			final ContentValues values = new ContentValues();
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					if (xpp.getName().equals(AppDatabase.TAG_ROW)) {
						// The XML id is trimmed so that " 3 " matches the stored "3" that
						// getString returns for the integer column.
						final String id = xpp.getAttributeValue(null, AppDatabase.ATTR_ID).trim();
						if (!ids.contains(id)) {
							values.clear();
							values.put(COL_ID, id);
							values.put(COL_TITLE, xpp.getAttributeValue(null, AppDatabase.ATTR_TITLE));
							values.put(COL_SIZE, xpp.getAttributeValue(null, AppDatabase.ATTR_SIZE));
							values.put(COL_ICON, xpp.getAttributeValue(null, AppDatabase.ATTR_ICON));
							values.put(COL_FILENAME, xpp.getAttributeValue(null, AppDatabase.ATTR_FILENAME));
							values.put(COL_PROGRESS, 0);
							values.put(COL_SAVE, "");
							values.put(COL_STATE, 0);
							database.insert(TABLE_LIST, null, values);
						}
					}
				}
				xpp.next();
			}			
			xpp.close();
			
		} catch (Exception e) {
			throw new RuntimeException("database not load");
		}
	}
	

	public void close() {
		openHelper.close();
	}

	/**
	 * All rows with the list columns but without save and state; the caller closes the cursor.
	 */
	public Cursor getRowCursor() {
		final String resultColumns[] = {COL_ID, COL_TITLE, COL_SIZE, COL_ICON,
			COL_FILENAME, COL_PROGRESS};
		final SQLiteDatabase database = openHelper.getReadableDatabase();
		return database.query(TABLE_LIST, resultColumns, null, null,
			null, null, null, null);
	}

	public Cursor getRowCursorById(long currentId) {
		final String resultColumns[] = {COL_ID, COL_TITLE, COL_SIZE, COL_ICON,
			COL_FILENAME, COL_PROGRESS, COL_SAVE, COL_STATE};
		// The id is a long, so the where clause can only hold a number.
		final String where = AppDatabase.COL_ID + "=" + currentId;
		final SQLiteDatabase database = openHelper.getReadableDatabase();
		return database.query(TABLE_LIST, resultColumns, where, null,
			null, null, null, null);
	}

	/**
	 * Returns the save text of the first row with this id, or null when no row matches; the cursor
	 * is closed on both paths.
	 */
	public String getSave(long currentId) {
		final String resultColumns[] = {COL_ID, COL_SAVE};
		final String where = AppDatabase.COL_ID + "=" + currentId;
		final SQLiteDatabase database = openHelper.getReadableDatabase();
		Cursor cursor = database.query(TABLE_LIST, resultColumns, where, null,
			null, null, null);
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(COL_SAVE);
			String save = cursor.getString(columnIndex);
			cursor.close();
			return save;
		}
		cursor.close();
		return null;
	}

	/**
	 * Overwrites save and progress for every row with this id; if none matches, nothing changes.
	 */
	public void updateSave(long id, String save, int progress) {
		ContentValues cv = new ContentValues();
		cv.put(COL_SAVE, save);
		cv.put(COL_PROGRESS, progress);
		final SQLiteDatabase database = openHelper.getReadableDatabase();
		database.update(TABLE_LIST, cv, COL_ID + "=" + id, null);
	}

	/**
	 * Also opens the database, which may run onCreate or onUpgrade.
	 */
	public boolean isCreated() {
		return openHelper.isCreated();
	}
	
	/**
	 * mIsCreated becomes true only if onCreate ran while this helper was open, so it tells a fresh
	 * database from an existing one.
	 */
	private class DbOpenHelper extends SQLiteOpenHelper {

		boolean mIsCreated = false;

		public DbOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The table has no key or unique constraint, so the same id can be inserted twice;
			// update() checks the stored ids before it inserts.
			db.execSQL("CREATE TABLE "
				+ TABLE_LIST
				+ " ("
				+ COL_ID
				+ " INTEGER, "
				+ COL_TITLE
				+ " TEXT, "
				+ COL_SIZE
				+ " TEXT, "
				+ COL_FILENAME
				+ " TEXT, "
				+ COL_STATE
				+ " INTEGER, "
				+ COL_PROGRESS
				+ " INTEGER, "
				+ COL_SAVE
				+ " TEXT, " + COL_ICON + " TEXT);");
			Log.d("UPDSATE ", " create!!!!!!!!!");
			mIsCreated = true;
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("UPDSATE ", " old=" + oldVersion + " new=" + newVersion);

			if (oldVersion < 18) {
				db.execSQL("ALTER TABLE " + TABLE_LIST + " ADD "
					+ COL_PROGRESS + " INTEGER");

				// заполняем новую колонку прогрессом из сохранений
				String resultColumns[] = {COL_ID, COL_SAVE};
				Cursor cursor = db.query(TABLE_LIST, resultColumns, null, null,
					null, null, null);

				// Keyed by id: if two rows share an id, the last one read wins, and its progress
				// is then written to all rows with that id.
				HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

				// On an empty table the loop is skipped and no update runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex(COL_ID));
					String save = cursor.getString(cursor
						.getColumnIndex(COL_SAVE));
					int progress = CrossData.getSaveProgress(save);
					map.put(id, progress);
					cursor.moveToNext();
				}
				cursor.close();

				Iterator<Integer> it = map.keySet().iterator();
				while (it.hasNext()) {
					Integer id = it.next();
					int progress = map.get(id);
					ContentValues newValues = new ContentValues();
					newValues.put(COL_PROGRESS, progress);
					String where = COL_ID + "=" + id;
					db.update(TABLE_LIST, newValues, where, null);
				}
			}
		}

		public boolean isCreated() {
			// Forces the database open so that onCreate has had its chance to set the flag;
			// without this the flag would read false before the first open.
			getWritableDatabase();
			return mIsCreated;
		}
	}

}
