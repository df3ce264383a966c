/*
 * Shows the start screen: a title in the bundled lobster.ttf font and buttons to continue the last
 * game, open the crossword catalog, and show the about and rate dialogs. The continue button
 * appears only when the "settings" preferences hold a LAST_ID, which ActivityGame writes when it
 * loads a crossword. The check runs on create and again on every resume, so a game opened from the
 * catalog makes the button appear on return.
 */
package com.zenrivio.UkrCrosswords.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.R;
import com.zenrivio.UkrCrosswords.Utils.AboutDialogBuilder;

public class ActivityMain extends Activity implements View.OnClickListener {

    /**
     * кнопка продолжить сканвордт
     */
    private Button mContinueButton;
    /**
     * кнопка каталог сканвордов
     */
    private Button mCatalogButton;

    /**
     * кнопка правила игры
     */
    private Button mAboutButton;

    /**
     * кнопка Оценить нашу программу
     */
    private Button mRateButton;

    /**
     * идентификатор последней игры
     */
    private long mLastId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "lobster.ttf");
        TextView tv = findViewById(R.id.textView1);
        tv.setTypeface(font);

        mContinueButton = findViewById(R.id.continueButton);
        mContinueButton.setOnClickListener(this);
        mCatalogButton = findViewById(R.id.catalogButton);
        mCatalogButton.setOnClickListener(this);

        mAboutButton = findViewById(R.id.aboutButton);
        mAboutButton.setOnClickListener(this);

        mRateButton = findViewById(R.id.rateButton);
        mRateButton.setOnClickListener(this);

        updateContinueButtonVisible();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // проверяем на послдении сохранения
        updateContinueButtonVisible();
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity. Continue starts ActivityGame with the stored id
        // under "ID", the same key ActivityGame reads.
        if (v == mContinueButton) {
            Intent intent = new Intent(this, ActivityGame.class);
            intent.putExtra("ID", mLastId);
            startActivity(intent);

        } else if (v == mCatalogButton) {
            Intent intent = new Intent(this, CrosswordListActivity.class);
            startActivity(intent);
        }
        else if (v == mAboutButton) {
            try {
                AboutDialogBuilder.create(this).show();
            } catch (PackageManager.NameNotFoundException ex) {
                // If the package info for the dialog cannot be found, the stack trace is printed
                // and no dialog is shown.
                ex.printStackTrace();
            }
        }
        else if (v == mRateButton) {
            try {
                AboutDialogBuilder.createRate(this).show();
            } catch (PackageManager.NameNotFoundException ex) {
                // Same as the about dialog: a missing package name prints the trace and no rate
                // dialog appears.
                ex.printStackTrace();
            }
        }
    }

    /**
     * проверка на возможность продолжения игры
     */
    private void updateContinueButtonVisible() {
        // The id was saved as a float and is cast back to long here, and -1 means no game has been
        // opened yet.
        mLastId = (long) getSharedPreferences("settings", MODE_PRIVATE).getFloat("LAST_ID", -1);

        if (mLastId == -1) {
            // INVISIBLE keeps the button's space in the layout, so the other buttons do not move.
            mContinueButton.setVisibility(View.INVISIBLE);
        } else {
            mContinueButton.setVisibility(View.VISIBLE);
        }
    }
}
