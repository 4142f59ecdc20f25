/*
 * Static helpers that read and write whole files, list directories, move, copy and delete files
 * and directory trees, and pull names, extensions and parent paths out of path strings. The class
 * holds no state, so the methods can be called in any order. moveFile first tries a rename and, if
 * that fails, falls back to copyFile followed by deleteFile. Both moveFile and copyFile return
 * false instead of overwriting an existing destination. recursiveDelete walks a tree through
 * getDirectoryListing and removes each entry with deleteFile.
 */
package com.prilazo.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

public class FileUtils {
	public static String readFile(String fileName) throws FileNotFoundException, IOException {
		// The reader decodes bytes with the platform default charset.
		BufferedReader bfr = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		// stays null for an empty file
		String buffer = null;
		String line = "";
		try {
			while ((line = bfr.readLine()) != null) {
				if (buffer == null) {
					buffer = "";
				}
				// readLine strips "\n", "\r" or "\r\n", and each line gets "\n" back, so line
				// endings come out as "\n" and the text always ends with a newline, even if the
				// file did not.
				buffer = buffer + line + "\n";
			}
		} finally {
			bfr.close();
		}
		return buffer;
	}

	public static void writeFile(String fileName, String fileContent, boolean append) throws IOException {
		FileWriter writer = new FileWriter(fileName, append);
		writer.write(fileContent);
		writer.close();
	}

	public static void writeFile(String fileName, byte fileContent[], boolean append) throws IOException {
		FileOutputStream out = new FileOutputStream(fileName, append);
		out.write(fileContent);
		out.close();
	}

	public static boolean fileExists(String fileName) throws IOException {
		return (new File(fileName)).exists();
	}

	public static String[] getDirectoryListing(String directory, String pattern) throws IOException {
		File aDirectory = new File(directory);
		ListFilter filter = new ListFilter(pattern);
		// File.list returns null when the path is not a readable directory, so callers must check
		// for null.
		return aDirectory.list(filter);
	}

	public static String[] getOrderedDirectoryListing(String directory, String pattern) throws IOException {
		String files[] = FileUtils.getDirectoryListing(directory, pattern);
		// Sorting is skipped on null, so a missing directory still yields null rather than an
		// exception.
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	public static String[] getDirectoryListing(String directory) throws IOException {
		return FileUtils.getDirectoryListing(directory, "");
	}

	public static String[] getOrderedDirectoryListing(String directory) throws IOException {
		return FileUtils.getOrderedDirectoryListing(directory, "");
	}

	public static boolean moveFile(String source, String dest) throws IOException {
		boolean success = false;
		// Nothing happens, and false is returned, when the source is missing or the destination
		// already exists.
		if (FileUtils.fileExists(source) && !FileUtils.fileExists(dest)) {
			File file1 = new File(source);
			File file2 = new File(dest);
			try {
				success = file1.renameTo(file2);
				if (!success) {
					// rename failed (e.g. across file systems): copy, then remove the source
					success = FileUtils.copyFile(source, dest);
					if (success) {
						success = FileUtils.deleteFile(source);
						if (!success) {
							// Removing the copy when the source cannot be deleted leaves a single
							// file, and the move still reports false.
							FileUtils.deleteFile(dest);
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are printed and not rethrown, so callers see only the returned flag.
				System.out.println("FileUtils.moveFile failed (" + source + " -> " + dest + ") exception: " + e);
			}
		}
		return success;
	}

	public static boolean copyFile(String source, String dest) throws IOException {
		boolean success = true;
		// Like moveFile, the copy refuses to overwrite, so the cleanup at the end can only remove
		// a file this call created.
		if (!FileUtils.fileExists(source) || FileUtils.fileExists(dest)) {
			return false;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			File destFile = new File(dest);
			destFile.createNewFile();
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[16];
			int count = 0;
			// read returns -1 only at end of stream; each chunk of up to 16 bytes is written with
			// its actual count.
			while ((count = in.read(buffer)) > -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			success = false;
		} finally {
			if (in != null) in.close();
			if (out != null) out.close();
		}
		// a failed copy leaves no partial file behind
		if (!success) FileUtils.deleteFile(dest);
		return success;
	}

	public static String getFileParent(String fileName) {
		return new File(StringUtils.nullString(fileName)).getParent();
	}

	public static String getName(String fileName) {
		return new File(StringUtils.nullString(fileName)).getName();
	}

	public static String getExtension(String fileName) {
		fileName = StringUtils.nullString(fileName);
		// A name without a dot has no extension.
		if (FileUtils.getName(fileName).indexOf('.') == -1) return "";
		// The greedy ".*" makes $1 the text after the last dot, so "a/b.tar.gz" gives "gz".
		return StringUtils.replace(fileName, ".*\\.(.*)$", "$1");
	}

	public static long getSize(String fileName) {
		return new File(fileName).length();
	}

	public static String getFileName(String fileName) {
		fileName = StringUtils.nullString(fileName);
		// This keeps the directory part and drops only the last dot onward, so "a/b.tar.gz" gives
		// "a/b.tar".
		return StringUtils.replace(fileName, "(.*)\\..*$", "$1");
	}

	public static String getSizeQuality(int size) {
		float qualityVal = size;
		String unit = " bytes";
		if (qualityVal > 1024) {
			qualityVal = qualityVal / 1024;
			unit = " kb";
		}
		if (qualityVal > 1024) {
			qualityVal = qualityVal / 1024;
			unit = " Mb";
		}
		if (qualityVal > 1024) {
			qualityVal = qualityVal / 1024;
			unit = " Gb";
		}
		// Rounds to one decimal: 1536 gives 1.5 and " kb". The comparisons are strict, so 1024
		// stays "1024.0 bytes".
		qualityVal = (float) (Math.round(qualityVal * 10) / 10.0);
		return qualityVal + unit;
	}

	public static boolean recursiveDelete(String fileToDelete) throws IOException {
		if ((new File(fileToDelete)).isDirectory()) {
			String files[] = FileUtils.getDirectoryListing(fileToDelete);
			// An unreadable directory returns false before any of its children are touched.
			if (files == null) return false;
			for (int i = 0; i < files.length; i++) {
				// Results for the children are ignored, and the parent delete fails if any child
				// is left.
				FileUtils.recursiveDelete(fileToDelete + File.separator + files[i]);
			}
		}
		return FileUtils.deleteFile(fileToDelete);
	}

	public static boolean deleteFile(String fileToDelete) throws IOException {
		boolean success = false;
		File fileObj = new File(fileToDelete);
		if (fileObj.exists()) {
			success = fileObj.delete();
		} else {
			// A path that is already gone counts as deleted, so repeated deletes report true.
			success = true;
		}
		return success;
	}

	public static boolean makeDirs(String path) throws IOException {
		// Unlike mkdir, this also creates missing parent directories; both return false if the
		// directory already exists.
		return (new File(path)).mkdirs();
	}

	public static boolean makeDir(String path) throws IOException {
		return (new File(path)).mkdir();
	}

	public static String[] splitFileName(String fileName, String fileSeparator) {
		fileName = FileUtils.removePathFromFilename(fileName, fileSeparator);
		String[] fileTokens = StringUtils.split(fileName, "\\.");
		String[] fileNameAndExt = { "", "" };
		for (int i = 0; i < fileTokens.length - 1; i++) {
			// Every token except the last is joined back with dots, so "report.final.pdf" gives
			// {"report.final", "pdf"}.
			fileNameAndExt[0] = fileNameAndExt[0] + (i > 0 ? "." : "") + fileTokens[i];
		}
		fileNameAndExt[1] = fileTokens[fileTokens.length - 1];
		if (fileTokens.length == 1) {
			fileNameAndExt[1] = "";
		}
		return fileNameAndExt;
	}

	public static String removePathFromFilename(String filename, String fileSeparator) {
		String regFileSeparator = fileSeparator;
		// A backslash separator is doubled so the split pattern treats it as a literal backslash.
		if (fileSeparator.equals("\\")) regFileSeparator = "\\" + fileSeparator;
		String[] filePathParts = StringUtils.split(filename, regFileSeparator);
		filename = filePathParts[filePathParts.length - 1];
		return filename;
	}

	public static String returnJustPath(String filename, String fileSeparator) {
		String filepath = filename;
		String bareFileName = FileUtils.removePathFromFilename(filepath, fileSeparator);
		// The substring keeps everything before the bare name, trailing separator included:
		// "/a/b/c.txt" with "/" gives "/a/b/".
		int pos = filepath.lastIndexOf(bareFileName);
		if (pos >= 0) {
			filepath = filepath.substring(0, pos);
		} else {
			filepath = "";
		}
		return filepath;
	}

	public static String getSafeFilename(String filename) {
		String safeFilename = filename;
		// Backslash, slash, space, dot, semicolon, colon, pipe and angle brackets each become "_",
		// so "my file.txt" becomes "my_file_txt" after the trims below.
		safeFilename = StringUtils.replace(safeFilename, "\\\\|\\/| |\\.|;|:|\\||>|<", "_");
		safeFilename = StringUtils.replace(safeFilename, "__", "_");
		safeFilename = StringUtils.replace(safeFilename, "^_", "");
		safeFilename = StringUtils.replace(safeFilename, "_$", "");
		return safeFilename;
	}

}
