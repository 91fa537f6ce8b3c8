package com.galvonor.operations;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileOperations {

	/**
	 * Returns the file's lines; an empty list when the file is missing or can't be read.
	 */
	public static ArrayList<String> read(File file) {
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
		} catch (IOException e) {
			// A failure partway still returns the lines read up to that point.
			e.printStackTrace();
		}
		return lines;
	}

	public static void addLine(File file, String line) throws IOException {
		// Appends one newline-ended line, creating the file if it is missing but not a missing
		// folder.
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(line + "\n");
		}
	}
}
