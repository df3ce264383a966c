/*
 * Reads the app's own PackageInfo through the PackageManager and turns it into AlertDialogs that
 * are built but not shown. One dialog puts the version name and the rules text under the app's
 * label. The other offers a store link for the same package. Both methods are static, keep no
 * state, and pass the lookup's NameNotFoundException on to the caller.
 */
package com.zenrivio.UkrCrosswords.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zenrivio.UkrCrosswords.R;

/**
 * Builds the start screen's Rules and Rate dialogs from the app's own PackageInfo.
 */
public class AboutDialogBuilder {

	/**
	 * Rules: the app's name as title, its version and the game's rules as text.
	 */
	public static AlertDialog create(Context context) throws PackageManager.NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
		// The version line comes first, with a blank line before the rules; text_version takes
		// versionName as its format argument.
		String message = context.getString(R.string.text_version, info.versionName) + "\n\n"
				+ context.getString(R.string.text_rules);
		return new AlertDialog.Builder(context)
				.setTitle(info.applicationInfo.loadLabel(pm))
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * Rate: the positive button opens the app's page in the store, the other one closes.
	 */
	public static AlertDialog createRate(final Context context) throws PackageManager.NameNotFoundException {
		final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return new AlertDialog.Builder(context)
				.setTitle(R.string.text_rate_title)
				.setMessage(R.string.text_rate_message)
				.setPositiveButton(R.string.button_rate_now, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The listener reads the final context and info when the button is
						// clicked; the null listener on the negative button just lets the dialog
						// close.
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + info.packageName)));
					}
				})
				.setNegativeButton(R.string.button_rate_later, null)
				.create();
	}
}
