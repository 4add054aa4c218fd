/*
 * Keeps the chosen language code in languageSettings.txt in the app's private files directory.
 * Saving overwrites the file as UTF-8 and only prints any error. Reading returns the first
 * non-blank line without trimming it, and returns "zh-CN" when the file is missing, holds only
 * blank lines or cannot be read.
 */
package com.dorlaria.sie.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class LanguageSettins {

	public static void saveLanguageCode(Context context,String languageCode) {

		File file = context.getFilesDir();
		File settings = new File(file, "languageSettings.txt");
		try {
			FileOutputStream outStream = new FileOutputStream(settings);
			outStream.write(languageCode.getBytes(Charset.forName("UTF-8")));
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return;
	}
	public static String getLanguageCode (Context context) {
		File file = context.getFilesDir();
		File settings = new File(file, "languageSettings.txt");
		if (!settings.exists()) {
			return "zh-CN";
		}

		try {
			InputStream inStream = new FileInputStream(settings);
			InputStreamReader streamReader = new InputStreamReader(inStream);
			BufferedReader reader = new BufferedReader(streamReader);
			String readString = reader.readLine();
			// Blank and whitespace-only lines are skipped. The line returned keeps any surrounding
			// spaces.
			while (readString != null) {
				if (!TextUtils.isEmpty(readString.trim())) {
					inStream.close();
					return readString;
				}
				readString = reader.readLine();
			}
			inStream.close();
		} catch (Exception e) {

		}
		return "zh-CN";
	}
}
