package com.galvonor.operations;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage. The scene file stands in the storage's root,
 * which always exists, since MainActivity reads it before it creates the project folder.
 */
public class Utils {

	/**
	 * Fixed once when the class loads, so a later change of the storage root goes unseen.
	 */
	public static final String projectDirectoryPath = Environment.getExternalStorageDirectory() + File.separator + "SmartHome";

	/** The folder of each account's project file, <account>.knx. */
	public static final String smartHomePath = projectDirectoryPath;

	public static final String sceneFilePath = Environment.getExternalStorageDirectory() + File.separator + "SmartHomeScenes.txt";
}
