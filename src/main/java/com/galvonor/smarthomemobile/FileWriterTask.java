/*
 * The write runs off the main thread through AsyncTask, encodes the text as UTF-8, and
 * try-with-resources closes the stream even when writing fails.
 */
package com.galvonor.smarthomemobile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the project text that the gateway sent into the given file, replacing what it held.
 */
public class FileWriterTask extends AsyncTask<Void, Void, Void> {

	private String data;
	private Context mContext;
	private File file;

	public FileWriterTask(String data, Context context, File file) {
		this.data = data;
		this.mContext = context;
		this.file = file;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
			writer.write(data);
		} catch (IOException e) {
			// An I/O error is logged and not rethrown, so the task completes normally either way.
			Log.e("FileWriterTask", "could not write " + file, e);
		}
		return null;
	}
}
