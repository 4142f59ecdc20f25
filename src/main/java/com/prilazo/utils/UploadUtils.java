package com.prilazo.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A multipart/form-data request: its plain fields answer getParameter, and its files are numbered
 * in form order. Parsing is handed to commons-fileupload.
 */
public class UploadUtils extends HttpServletRequestWrapper {
	private Hashtable fields = new Hashtable();
	private ArrayList files = new ArrayList();

	public UploadUtils(ServletConfig config, HttpServletRequest request, HttpServletResponse response) throws IOException {
		super(request);
		if (!ServletFileUpload.isMultipartContent(request)) {
			return;
		}
		try {
			List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
			for (int i = 0; i < items.size(); i++) {
				FileItem item = (FileItem) items.get(i);
				if (item.isFormField()) {
					ArrayList values = (ArrayList) fields.get(item.getFieldName());
					if (values == null) {
						fields.put(item.getFieldName(), values = new ArrayList());
					}
					values.add(item.getString("UTF-8"));
				} else {
					files.add(item);
				}
			}
		} catch (FileUploadException e) {
			throw new IOException(e.toString());
		}
	}

	public String getParameter(String name) {
		String[] values = getParameterValues(name);
		return (values == null) ? null : values[0];
	}

	public String[] getParameterValues(String name) {
		ArrayList values = (ArrayList) fields.get(name);
		return (values == null) ? super.getParameterValues(name) : (String[]) values.toArray(new String[0]);
	}

	// the number of the file sent in this field, or -1
	public int getFileNumber(String field) {
		for (int i = 0; i < files.size(); i++) {
			if (((FileItem) files.get(i)).getFieldName().equals(field)) return i;
		}
		return -1;
	}

	// true when the field is absent or no file was chosen in it
	public boolean isFileMissing(int fileNumber) {
		if (fileNumber < 0 || fileNumber >= files.size()) return true;
		FileItem item = (FileItem) files.get(fileNumber);
		return StringUtils.nullString(item.getName()).equals("") || item.getSize() == 0;
	}

	// the extension of the sent file's name, without the dot, e.g. "zip"
	public String getFileExt(int fileNumber) {
		String name = StringUtils.nullString(((FileItem) files.get(fileNumber)).getName());
		return (name.lastIndexOf('.') == -1) ? "" : name.substring(name.lastIndexOf('.') + 1);
	}

	// Writes the file to dir + baseName + "." + extension and returns that path.
	public String saveFile(int fileNumber, String dir, String baseName) throws IOException {
		String path = dir + baseName + "." + getFileExt(fileNumber);
		new File(dir).mkdirs();
		try {
			((FileItem) files.get(fileNumber)).write(new File(path));
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		return path;
	}

	public String saveFile(String field, String dir, String baseName) throws IOException {
		return saveFile(getFileNumber(field), dir, baseName);
	}
}
