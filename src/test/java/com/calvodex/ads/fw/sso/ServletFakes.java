package com.calvodex.ads.fw.sso;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Minimal servlet request and response for tests; unlisted methods answer null, false or 0. */
public class ServletFakes {

	/** A POST request with the given parameters, body of contentType, and cookies. */
	public static HttpServletRequest request(Map<String, String> params, String contentType, byte[] body, Cookie... cookies) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		return (HttpServletRequest) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getParameter": return params.get(a[0]);
			case "getContentType": return contentType;
			case "getMethod": return "POST";
			case "getContentLength": return body.length;
			case "getCookies": return cookies;
			case "getInputStream": return new ServletInputStream() {
					public int read() { return in.read(); }
					public boolean isFinished() { return in.available() == 0; }
					public boolean isReady() { return true; }
					public void setReadListener(ReadListener l) { }
				};
			default: return m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() ? 0 : null;
			}
		});
	}

	/** A response writing its body to out and its headers (and Content-Type) to headers. */
	public static HttpServletResponse response(StringWriter out, Map<String, String> headers) {
		PrintWriter writer = new PrintWriter(out);
		return (HttpServletResponse) Proxy.newProxyInstance(ServletFakes.class.getClassLoader(), new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> {
			switch (m.getName()) {
			case "getWriter": return writer;
			case "setHeader": return headers.put((String) a[0], (String) a[1]);
			case "setContentType": return headers.put("Content-Type", (String) a[0]);
			default: return m.getReturnType() == boolean.class ? false : null;
			}
		});
	}
}
