package com.calvodex.ads.fw.common.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.json.JSONObject;

/**
 * Reads the parameters of a request.
 */
public class ServletRequestHandler {

	/**
	 * {"REQUEST_PARAMS":{form fields}, "REQUEST_ITEMS":List of file items}. REQUEST_ITEMS is kept
	 * as the List itself (put as an Object, org.json stores it unwrapped), so callers may cast it
	 * to List. A request that is not multipart gives its plain parameters and no REQUEST_ITEMS.
	 */
	public static JSONObject getMultipartRequestParamters(HttpServletRequest request) throws Exception {
		JSONObject params = new JSONObject();
		JSONObject result = new JSONObject().put("REQUEST_PARAMS", params); // NO I18N
		if (!ServletFileUpload.isMultipartContent(request)) {
			// Only the first value of a repeated parameter is kept.
			request.getParameterMap().forEach((name, values) -> params.put(name, values[0]));
			return result;
		}
		List<FileItem> files = new ArrayList<>();
		for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request)) {
			if (item.isFormField()) {
				// Field text is decoded as UTF-8. A repeated field name keeps its last value.
				params.put(item.getFieldName(), item.getString("UTF-8")); // NO I18N
			} else {
				files.add(item);
			}
		}
		return result.put("REQUEST_ITEMS", (Object) files); // NO I18N
	}
}
