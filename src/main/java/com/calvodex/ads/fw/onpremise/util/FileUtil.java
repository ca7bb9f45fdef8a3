package com.calvodex.ads.fw.onpremise.util;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

/**
 * Uploaded files: taken from a multipart request and stored in a folder.
 */
public class FileUtil {

	/**
	 * The file item of the given field, copied to a temporary file: {"FILE_NAME":the client's
	 * file name,"FILE":File}; null when the field holds no file.
	 */
	public static JSONObject getFileFromMultipartRequest(List items, String label) throws Exception {
		for (Object o : items) {
			FileItem item = (FileItem) o;
			// Form fields, other fields and file inputs sent empty (no name) are skipped; the
			// first matching item wins.
			if (!item.isFormField() && label.equals(item.getFieldName()) && item.getName() != null && !item.getName().isEmpty()) {
				// A null suffix gives the default .tmp ending.
				File file = File.createTempFile("ads_upload", null); // NO I18N
				try (InputStream in = item.getInputStream()) {
					// REPLACE_EXISTING is needed because createTempFile has already made the empty
					// file.
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				return new JSONObject().put("FILE_NAME", item.getName()).put("FILE", file); // NO I18N
			}
		}
		return null;
	}

	/** Parses the request when it is multipart and takes the given field's file; null otherwise. */
	public static JSONObject getFileFromRequest(HttpServletRequest request, String label) throws Exception {
		// A request that is not multipart is not parsed and yields null.
		return ServletFileUpload.isMultipartContent(request)
				? getFileFromMultipartRequest(new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request), label) : null;
	}

	/** Copies the file into dir (created when missing) under the given name; returns the stored path. */
	public static String storeFile(File file, String name, String dir) throws Exception {
		File target = new File(dir, name);
		// Makes the target's own parent, so a name holding subfolders also gets them created.
		target.getParentFile().mkdirs();
		// An existing file of the same name is overwritten.
		Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target.getPath();
	}
}
