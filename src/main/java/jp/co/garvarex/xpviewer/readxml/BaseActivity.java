/*
 * Gives subclasses a way to read a whole file into a String, which ReadChapters then hands to the
 * XML parser.
 */
package jp.co.garvarex.xpviewer.readxml;

import android.app.ListActivity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.garvarex.xpviewer.debug.ALog;

public class BaseActivity extends ListActivity {

	public String parseXml(String path) {
		ALog.d("Base Activity parseXml", "path = " + path);

		InputStream is = null;

		try {
			is = new FileInputStream(path);

		} catch (IOException e) {
			Log.e("Error read file", e.getMessage());
		}
		return this.readTextFile(is);
	}

	/**
	 * Copies the stream in 1024-byte chunks into memory, then decodes the bytes with the platform
	 * default charset; an IOException while reading is swallowed and the text read so far is
	 * returned.
	 */
	public String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}
		return outputStream.toString();
	}
}
