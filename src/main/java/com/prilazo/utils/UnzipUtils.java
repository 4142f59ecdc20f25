package com.prilazo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a zip file on disk.
 */
public class UnzipUtils {
	private String zipPath;

	public UnzipUtils(String zipPath) {
		this.zipPath = zipPath;
	}

	// The names of the file entries, folders left out, in the zip's order.
	public ArrayList getFileNames() throws IOException {
		ArrayList names = new ArrayList();
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (!entry.isDirectory()) {
					names.add(entry.getName());
				}
			}
		} finally {
			zip.close();
		}
		return names;
	}

	// Writes one entry to destPath, creating its folders.
	public void writeToFile(String entryName, String destPath) throws IOException {
		ZipFile zip = new ZipFile(zipPath);
		try {
			ZipEntry entry = zip.getEntry(entryName);
			if (entry == null) {
				throw new IOException("No entry " + entryName + " in " + zipPath);
			}
			new File(destPath).getAbsoluteFile().getParentFile().mkdirs();
			InputStream in = zip.getInputStream(entry);
			OutputStream out = new FileOutputStream(destPath);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			in.close();
		} finally {
			zip.close();
		}
	}
}
