/*
 * Shows every crossword from AppDatabase in a grid with its icon, size and progress, and opens the
 * tapped one in ActivityGame. Filling the database runs on a background thread behind a progress
 * dialog. The thread sends a message to a Handler built on the main thread, and that Handler
 * dismisses the dialog and builds the grid. The isInit flag, set only by init, picks the branch in
 * onStart: before the first init the database is loaded, and after it the stored list version is
 * compared with the resource version and the database is updated when the stored one is older.
 */
package com.zenrivio.UkrCrosswords.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;

import com.zenrivio.UkrCrosswords.Database.AppDatabase;
import com.zenrivio.UkrCrosswords.R;

/**
 * Activity со списком всех сканвордов
 */
public class CrosswordListActivity extends Activity implements AdapterView.OnItemClickListener {
	/** gridview */
	private GridView mGridView;
	/** кнопка отмена */
	private Button mCancelButton;
	/** database */
	private AppDatabase mDatabase;
	/** cursor */
	private Cursor rowCursor;
	/**
	 * False until init has run, and onStart reads it to choose between loading the database and
	 * checking the version.
	 */
	private boolean isInit = false;
	private ProgressDialog progressLoadDb;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * dialog and the grid; each background load or update sends exactly one message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressLoadDb.dismiss();
			init();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// убираем заголовок активити
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// разварачиваем окно на весь экран
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cross_list);

		mGridView = findViewById(R.id.gridview);

		mDatabase = new AppDatabase(this);
		// When isCreated() returns false the grid is built at once, which sets isInit, so onStart
		// then takes the version-check branch.
		if (!mDatabase.isCreated()) {
			init();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("","1111");
		// onStart runs every time the screen becomes visible, so the load is started again on each
		// start until an init has completed.
		if (!isInit) {
			progressLoadDb = ProgressDialog.show(CrosswordListActivity.this, getString(R.string.text_loading), getString(R.string.text_please_wait));
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Loading and closing the database run off the main thread, and only the
					// message sent back leads to any UI work.
					mDatabase.load();
					mDatabase.close();

					handler.sendMessage(handler.obtainMessage());
				}
			});
			thread.start();
			Log.d("","3333");

		}
		else
		{
			Log.d("","222");
			SharedPreferences preferSettings = getSharedPreferences("settings", Activity.MODE_PRIVATE);

			// A missing stored version (-1), or one below the resource value, starts an update,
			// and parseInt needs the resource string to be an integer. For example, stored 3 with
			// resource 4 updates and stores 4, while stored 4 does nothing.
			int oldVersion = preferSettings.getInt("CROSS_LIST_VERSION", -1);
			int newVersion = Integer.parseInt(getResources().getString(R.string.crossword_list_version));
			Log.d("","old="+oldVersion+" new="+newVersion);
			if (oldVersion == -1 || oldVersion < newVersion)
			{
				progressLoadDb = ProgressDialog.show(CrosswordListActivity.this, getString(R.string.text_loading), getString(R.string.text_please_wait));
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						mDatabase.update();

						handler.sendMessage(handler.obtainMessage());
					}
				});
				thread.start();

				// The new version is stored straight away, before the update thread has finished.
				SharedPreferences.Editor editor = preferSettings.edit();
				editor.putInt("CROSS_LIST_VERSION",  newVersion);

				editor.commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mDatabase != null) {
			// Closes the database opened in onCreate when the activity goes away.
			mDatabase.close();
		}
		super.onDestroy();
	}


	private void init() {
		isInit=true;
		// startManagingCursor ties the cursor to the activity lifecycle, so the cursor is
		// deactivated on stop, requeried on restart and closed on destroy.
		rowCursor = mDatabase.getRowCursor();
		startManagingCursor(rowCursor);

		// Define Grid mViews
		String[] from = new String[] { AppDatabase.COL_ICON, AppDatabase.COL_SIZE, AppDatabase.COL_PROGRESS };
		int[] to = new int[] { R.id.icon, R.id.SizeTextView, R.id.progress };
		String[] columnNames=rowCursor.getColumnNames();
		for(int i=0; i< columnNames.length; i++)
		{
			Log.d("init", " ss="+columnNames[i]);
		}
		// Setup mGridView adapter
		SimpleCursorAdapter rowCursorAdapter = new SimpleCursorAdapter(this, R.layout.item_cross_list_grid, rowCursor, from, to);
		rowCursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor, int index) {
				boolean handled = true;
				switch (view.getId()) {
				case R.id.icon: {
					ImageView iv = (ImageView) view;
					// get icon name
					String iconName = cursor.getString(index);
					// get Resources with ID
					int id = getResources().getIdentifier(iconName, "drawable", getPackageName());
					// The icon column holds a drawable name, and getIdentifier returns 0 when no
					// drawable has that name; in that case the default icon is shown instead.
					if (id != 0) {
						iv.setImageResource(id);
					} else {
						iv.setImageResource(R.drawable.icon);
					}
				}
				break;
				case R.id.progress: {
					ProgressBar pb = (ProgressBar) view;
					// get progress
					int progress = cursor.getInt(index);

					// The integer from the progress column goes straight into the bar.
					pb.setProgress(progress);
				}
				break;
				default:
					// Returning false lets the adapter bind the view itself, which is how the size
					// text gets filled.
					handled = false;
				}

				return handled;
			}
		});

		mGridView.setAdapter(rowCursorAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		rowCursor.moveToPosition(position);

		Intent intent = new Intent(this, ActivityGame.class);
		// With a cursor adapter, id is the row's _id value, which ActivityGame reads from the "ID"
		// extra to find the same row.
		intent.putExtra("ID", id);
		startActivity(intent);

	}

}
