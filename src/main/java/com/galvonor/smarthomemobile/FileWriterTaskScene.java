package com.galvonor.smarthomemobile;

import android.content.Context;

import java.io.File;

/**
 * Writes the scene text that the gateway sent into the scene file.
 */
public class FileWriterTaskScene extends FileWriterTask {

	/**
	 * Adds no behaviour; the file passed in decides where the scenes go.
	 */
	public FileWriterTaskScene(String data, Context context, File file) {
		super(data, context, file);
	}
}
