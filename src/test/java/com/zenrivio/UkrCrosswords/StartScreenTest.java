/*
 * Drives the start screen of ActivityMain. It checks that the screen runs full screen with its
 * title in a custom typeface, shows its Ukrainian button labels and hides the continue button. It
 * checks that Rules opens a dialog with the app's name, version and rules text. It checks that
 * Rate either starts a view intent for the store page or closes without starting anything. Each
 * test starts its own activity through Play.
 */
package com.zenrivio.UkrCrosswords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.Activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start screen, its Rules and Rate. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	@Test
	public void startScreenShowsTitleAndButtonsWithContinueHidden() {
		ActivityMain main = Play.start().get();

		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		TextView title = main.findViewById(R.id.textView1);
		assertEquals("Кросворди", title.getText().toString());
		// Any typeface other than the default passes; which font is set is not checked.
		assertNotEquals(Typeface.DEFAULT, title.getTypeface());
		assertEquals("Каталог", ((Button) main.findViewById(R.id.catalogButton)).getText().toString());
		assertEquals("Правила", ((Button) main.findViewById(R.id.aboutButton)).getText().toString());
		assertEquals("Оцінити", ((Button) main.findViewById(R.id.rateButton)).getText().toString());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.continueButton).getVisibility());
	}

	@Test
	public void rulesShowNameVersionAndRules() {
		ActivityMain main = Play.start().get();
		main.findViewById(R.id.aboutButton).performClick();

		// Robolectric records the most recently shown dialog, so this is the one the click opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Українські кросворди", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith("Версія 1.0"));
		assertTrue(message, message.contains("Розгадайте всі слова"));
	}

	@Test
	public void rateOpensTheStorePageOrCloses() {
		ActivityMain main = Play.start().get();
		main.findViewById(R.id.rateButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Play.idle(0);

		// getNextStartedActivity removes the intent it returns, so the check after the cancel sees
		// only activities started since then.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.zenrivio.UkrCrosswords", intent.getDataString());

		main.findViewById(R.id.rateButton).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Play.idle(0);
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
