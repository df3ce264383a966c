/*
 * Runs one crossword game screen. It reads the crossword id from the launching intent, finds that
 * row in the database, builds the grid model from the XML file named in the row, applies the
 * stored save, and records the id as the last game played. The grid view, the two clue lists, the
 * clue text line and the on-screen keyboard all share this one model, and the keyboard's key
 * events go straight to the grid view. The activity listens to the model for a change of current
 * word and for a win. On pause and on destroy, the model's value string and progress go back to
 * the database row, and the grid zoom goes to preferences.
 */
package com.zenrivio.UkrCrosswords.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.Adapter.CrossAskAdapter;
import com.zenrivio.UkrCrosswords.Data.CrossAsk;
import com.zenrivio.UkrCrosswords.Data.CrossData;
import com.zenrivio.UkrCrosswords.Data.CrossWord;
import com.zenrivio.UkrCrosswords.Database.AppDatabase;
import com.zenrivio.UkrCrosswords.Database.CrossDatabase;
import com.zenrivio.UkrCrosswords.R;
import com.zenrivio.UkrCrosswords.View.CrossSurfaceView;
import com.zenrivio.UkrCrosswords.XmlData.XmlCrossData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityGame extends Activity implements CrossData.OnWinListener {
    /**
     * дл яроботы с подсказками 
     */
    private LinearLayout mAskHLayout, mAskVLayout;
    private ListView mHAskListView, mVAskListView;

    /**
     * бд
     */
    private AppDatabase mDatabase;
    /**
     * идентификатор загаданного сканворда
     */
    private long mIdCrossword;

    /**
     * кнопапка скрыть/показать клавиатуру
     */
    private ImageButton mKeyboardButton;
    /**
     * кнока меню
     */
    private ImageButton mMenuButton;

    /**
     * курсор данных текушего кроссворда
     */
    Cursor mCursor;
    /**
     * Shows the clue of the current word, and tapping it opens mAskDialog with the number and full
     * text of that clue.
     */
    private TextView mAskTextView;
    /**
     * сами данные сканворда
     */
    private CrossData mCrossData;

    /**
     * данные сканворда из XML
     */
    private XmlCrossData mXmlCrossData;

    /**
     * вид сканворда
     */
    private CrossSurfaceView mCrossView;

    /**
     * виртульная клавиатура
     */
    private KeyboardView mKeyBoardView;

    /**
     * клавиатура
     */
    private Keyboard mKeyboard;

    /**
     * диалоговое окно для показа вопрос-ответ
     */
    private AlertDialog mAskDialog;
    /**
     * AdView ад!!!
     */
    private AdView mAdView;
    /**
     * ключ для сохранения зумирования
     */
    private static final String PREF_ZOOM = "zoom_new";
    /**
     * настройки программы (масштабирования экрана)
     */
    private SharedPreferences mPreferSettings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // убираем заголовок активити
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // разварачиваем окно на весь экран
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_game);

        // The same "settings" file holds the zoom under PREF_ZOOM and the last game id under
        // LAST_ID, and the main screen reads LAST_ID from it.
        mPreferSettings = getSharedPreferences("settings",
                Activity.MODE_PRIVATE);

        // This must run before the view setup below, because mCrossData is created here and the
        // view, the adapters and the ask click handler all use it. Without it the activity is
        // finishing, and nothing below is set up.
        loadCrossData();
        if (mCrossData == null) {
            return;
        }

        mCrossView = findViewById(R.id.CrosswordView);
        mCrossView.setCrossData(mCrossData);
        mCrossView.setBgColor("#F8FFE9"); // цвет фона
        // установка масштабирования
        mCrossView.setZoomValue(mPreferSettings.getFloat(PREF_ZOOM, 1.0f));
        // размеры ячейки по умолчанию (значения не используются)
        getResources().getDimension(R.dimen.cross_view_default_cell_width);
        getResources().getDimension(R.dimen.cross_view_default_cell_height);


        // клавиатура
        mKeyboard = new Keyboard(this, R.xml.ycuken);
        mKeyBoardView = findViewById(R.id.keyboard);
        mKeyBoardView.setKeyboard(mKeyboard);
        // Presses on the on-screen keyboard reach the grid view through its keyboard listener
        // methods, not through this activity's onKeyDown.
        mKeyBoardView.setOnKeyboardActionListener(mCrossView);

        // кнопка показа/скрытия клавиатуры
        mKeyboardButton = findViewById(R.id.keyButton);
        mKeyboardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only VISIBLE and GONE are toggled, so a keyboard that is INVISIBLE is left as it
                // is.
                switch (mKeyBoardView.getVisibility()) {
                case View.VISIBLE:
                    mKeyBoardView.setVisibility(View.GONE);

                    break;
                case View.GONE:
                    mKeyBoardView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        });
        // кнока меню
        mMenuButton = findViewById(R.id.menuButton);
        mMenuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });

        // после нажатия, выводим диалоговое окно с вопрос-ответом
        mAskTextView = findViewById(R.id.askTextView);
        mAskTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mAskDialog is built further down in onCreate, but a tap can only arrive after
                // onCreate returns, so the dialog exists by then; its title is the clue number and
                // its message is the clue text.
                mAskDialog.setTitle(mCrossData.getCurrentAsk().mNum.toString());
                mAskDialog.setMessage(mCrossData.getCurrentAsk().mAsk);

                mAskDialog.show();
            }
        });

        // Each adapter is given the model's own list of horizontal or vertical clues.
        CrossAskAdapter horAdapter = new CrossAskAdapter(this,
                mCrossData.mHAsks);
        CrossAskAdapter verAdapter = new CrossAskAdapter(this,
                mCrossData.mVAsks);

        // списки горизонтальных и вертикальных подсказок

        mHAskListView = findViewById(R.id.askHorListView);
        mHAskListView.setVerticalFadingEdgeEnabled(false);
        mHAskListView.setHorizontalScrollBarEnabled(false);
        mHAskListView.setVerticalScrollBarEnabled(false);
        mHAskListView.setDividerHeight(0);

        mHAskListView.setAdapter(horAdapter);
        mHAskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                    int position, long id) {
                // The instanceof check skips any row that is not a CrossAsk, and only real clues
                // are passed to the model's onTapAsk.
                Object obj = adapterView.getItemAtPosition(position);

                if (obj instanceof CrossAsk) {
                    mCrossData.onTapAsk((CrossAsk) obj);
                }

            }
        });

        mVAskListView = findViewById(R.id.askVertListView);
        mVAskListView.setVerticalFadingEdgeEnabled(false);
        mVAskListView.setHorizontalScrollBarEnabled(false);
        mVAskListView.setVerticalScrollBarEnabled(false);
        mVAskListView.setDividerHeight(0);

        mVAskListView.setAdapter(verAdapter);
        mVAskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View v,
                    int position, long id) {
                Object obj = adapterView.getItemAtPosition(position);

                if (obj instanceof CrossAsk) {
                    mCrossData.onTapAsk((CrossAsk) obj);
                }

            }
        });

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR) // All emulators
                .addTestDevice("LBH5-QCLD-BQQO-L") // test device
                .build();

        mAdView = findViewById(R.id.adView);
        // The banner stays hidden until onAdLoaded shows it and is hidden again when loading
        // fails, so GONE leaves no empty space in the layout.
        mAdView.setVisibility(View.GONE);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                // hide mAdView
                mAdView.setVisibility(View.GONE);
            }
        });

        // диалоговое окно с вопросом
        mAskDialog = (new AlertDialog.Builder(this))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), null)
                .create();

        // инициализация первого слова
        mCrossData.selectFirstWord();

        mAskHLayout = findViewById(R.id.askHor);
        mAskVLayout = findViewById(R.id.askVert);
    }

    @Override
    public void onPause() {
        // Saving here, rather than only in onDestroy, keeps the progress when the activity leaves
        // the screen and is not brought back.
        mAdView.pause();
        saveData();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mAdView.resume();
    }

    @Override
    protected void onDestroy() {
        // Only a game that was fully set up is saved. If loadCrossData finished early there is no
        // model, and onCreate returned before the ad view was looked up.
        if (mCrossData != null) {
            saveData();
            mAdView.destroy();
        }
        // The cursor opened in loadCrossData is closed here whether or not loading succeeded.
        if (mCursor != null) {
            mCursor.close();
        }

        super.onDestroy();
    }

    /**
     * сохранение игры
     */
    private void saveData() {
        // сохранение игры
        if (mDatabase != null) {
            // Writes the model's value string and its progress into the row for mIdCrossword, then
            // closes the database; the grid zoom is saved under PREF_ZOOM so the next game opens
            // at the same scale.
            mDatabase.updateSave(mIdCrossword, mCrossData.toValueString(),
                    mCrossData.getProgress());
            mDatabase.close();
        }

        SharedPreferences.Editor editor = mPreferSettings.edit();
        editor.putFloat(PREF_ZOOM, mCrossView.getZoomValue());
        editor.commit();
    }

    /**
     * * загрузка игры
     */
    private void loadData() {
        // Reads the saved-game string from the row the cursor points at, so the cursor must
        // already be on its first row, as loadCrossData ensures; applySave then restores the model
        // from that string.
        String data = mCursor.getString(mCursor.getColumnIndex(AppDatabase.COL_SAVE));
        mCrossData.applySave(data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, the four arrow keys and delete keep their default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return super.onKeyDown(keyCode, event);

        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DEL:
            return super.onKeyDown(keyCode, event);

        default:
            // буквы украинского алфавита поглощаются
            if ("абвгґдеєжзиiїйклмнопрстуфхцчшщьюя"
                    .contains(String.valueOf(Character.toLowerCase(event
                            .getDisplayLabel())))) {
                // Returning true marks the key as handled, so the activity does no default
                // handling for it. A key with no display label gives 0, which is not in the
                // string, so it falls through to the default.
                return true;
            }
            return super.onKeyDown(keyCode, event);

        }
    }

    // Options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return true;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        // Runs each time the menu is about to show, so the error item's check state, title and
        // icon follow the view's current show-error setting.
        if (mCrossView.isShowError()) {
            item = menu.findItem(R.id.menu_error);
            item.setChecked(true)
                    .setTitle(R.string.menu_caption_hide_error)
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            item = menu.findItem(R.id.menu_error);
            item.setChecked(false)
                    .setTitle(R.string.menu_caption_show_error)
                    .setIcon(android.R.drawable.ic_menu_view);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
        case R.id.menu_error:
            // The checked flag is flipped first and then read back, so the view gets the new
            // state: an item that was unchecked turns error display on.
            item.setChecked(!item.isChecked());
            mCrossView.setShowError(item.isChecked());

            ret = true;
            break;
        case R.id.menu_zoom_in:
            // Both zoom items act on the grid view, and the resulting zoom value is saved under
            // PREF_ZOOM in saveData.
            mCrossView.zoom(true);
            ret = true;
            break;
        case R.id.menu_zoom_out:
            mCrossView.zoom(false);
            ret = true;
            break;

        default:
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        // Without a title bar the menu is a panel, and the platform opens a closed panel again
        // only after the menu is invalidated.
        invalidateOptionsMenu();
        super.onOptionsMenuClosed(menu);
    }

    private void loadCrossData() {
        mDatabase = new AppDatabase(this);

        Intent intent = getIntent();
        mIdCrossword = intent.getLongExtra("ID", -1);

        // -1 is the default when no "ID" extra was given. finish() only marks the activity to
        // close, so onCreate carries on and returns at its null check on mCrossData.
        if (mIdCrossword == -1) {
            finish();
            return;
        }
        mCursor = mDatabase.getRowCursorById(mIdCrossword);

        // An id that matches no row also ends the activity.
        if (!mCursor.moveToFirst()) {
            finish();
            return;
        }

        String filename = mCursor.getString(mCursor.getColumnIndex(AppDatabase.COL_FILENAME));

        // The row gives the XML file name, and if no crossword data comes back from it the
        // activity ends.
        mXmlCrossData = CrossDatabase.getXmlCrossData(this, filename);
        if (mXmlCrossData == null) {
            finish();
            return;

        }
        mCrossData = new CrossData();
        mCrossData.mName = filename;
        // The grid is built from the XML first, and the saved string is applied to it afterwards
        // in loadData.
        mCrossData.calculateElements(mXmlCrossData);
        // The activity receives both the model's word-change callback and its win callback.
        mCrossData.setOnWinListener(this);
        loadData();

        // set id last crossword
        SharedPreferences.Editor editor = mPreferSettings.edit();
        // The id is stored as a float, and ActivityMain reads it back with getFloat and casts it
        // to long.
        editor.putFloat("LAST_ID", mIdCrossword);
        editor.commit();

    }

    @Override
    public void onWin() {
        // The title and the message both show the congratulations text; OK finishes the activity,
        // and onPause and onDestroy then save the final state.
        AlertDialog dlg = (new AlertDialog.Builder(this)).create();

        dlg.setTitle(getString(R.string.text_congratulations));
        dlg.setMessage(getString(R.string.text_congratulations));

        dlg.setButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dlg.show();
    }

    @Override
    public void onCurrentWordChanged(CrossWord value) {
        // Replaces the clue line with the clue of the word that has just become current.
        mAskTextView.setText(value.getAsk().mAsk);
    }

}
