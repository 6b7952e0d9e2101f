package ru.cyroza.notepad.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the given files into one zip, each under its own file name, so that the backup import
 * extracts them straight back into the folder they came from. Folders among them are skipped.
 */
public class Compress {
	private static final int BUFFER = 2048;
	private final String[] files;
	private final String zipFile;

	public Compress(String[] files, String zipFile) {
		this.files = files;
		this.zipFile = zipFile;
	}

	public void zip() {
		try {
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
			try {
				byte[] data = new byte[BUFFER];
				for (String name : files) {
					File file = new File(name);
					if (!file.isFile()) continue;
					BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER);
					try {
						out.putNextEntry(new ZipEntry(file.getName()));
						int count;
						while ((count = in.read(data, 0, BUFFER)) != -1) {
							out.write(data, 0, count);
						}
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
