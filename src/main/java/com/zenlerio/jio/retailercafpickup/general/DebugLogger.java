/*
 * Appends debug text to a named file in the app's log directory, one call per line. reportIssue
 * reads that whole file back and puts its text in a send intent. Both methods take the same file
 * name, so a report covers exactly what writeToFile appended under that name.
 */
package com.zenlerio.jio.retailercafpickup.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * Appends the app's debug lines to a file in its log directory, and mails that file's text to
 * support.
 */
public class DebugLogger {

	public void writeToFile(Context context, String text, String fileName) {
		// A null directory makes the call drop the line without any error.
		File directory = AppUtils.getStorageDir(AppUtils.LogDirectory.APP_LOGS_DIRECTORY, context, false);
		if (directory == null)
			return;
		try {
			// true opens the file in append mode, so each call adds one line after the earlier
			// ones; the first write creates the file.
			FileWriter writer = new FileWriter(new File(directory, fileName), true);
			writer.write(text + "\n");
			writer.close();
		} catch (Exception e) {
			// A failed write only prints a stack trace; the caller is never told.
			e.printStackTrace();
		}
	}

	public void writeLog(Context context, String text, String fileName) {
		writeToFile(context, text, fileName);
	}

	/**
	 * The log lives in the app's own files, which a mail app can't open, so its text goes in the
	 * mail body.
	 */
	public void reportIssue(Activity activity, String fileName) {
		StringBuilder log = new StringBuilder();
		try {
			File directory = AppUtils.getStorageDir(AppUtils.LogDirectory.APP_LOGS_DIRECTORY, activity, false);
			BufferedReader reader = new BufferedReader(new FileReader(new File(directory, fileName)));
			// readLine strips line endings, so each line gets its "\n" back here.
			for (String line = null; (line = reader.readLine()) != null;) {
				log.append(line).append("\n");
			}
			reader.close();
		} catch (Exception e) {
			// A missing or unreadable file only prints the exception; the mail still opens with
			// whatever text was read, possibly none.
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "pickup.support@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Report issue");
		intent.putExtra(Intent.EXTRA_TEXT, log.toString());
		// The chooser lets the user pick which app sends the mail.
		activity.startActivity(Intent.createChooser(intent, "Report issue"));
	}
}
