/*
 * Starts ActivityMain under Robolectric, prints the text of every visible TextView in its window
 * and renders the whole window into a PNG file. print walks the view tree depth first, so texts
 * come out in the order of the layout.
 */
package com.zenrivio.UkrCrosswords;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrivio.UkrCrosswords.Activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=StartApp): builds
 * ActivityMain, prints the texts the start screen shows and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		View root = activity.getWindow().getDecorView();
		print(root);
		// Sized from the decor view after setup has laid it out; the native graphics mode makes
		// draw paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start screen written to target/start-screen.png");
	}

	private static void print(View view) {
		// Buttons are TextViews, so their labels print too, while views that are not shown, such
		// as invisible ones, are skipped.
		if (view instanceof TextView && view.isShown()) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
