package com.calvodex.ads.fw.api.servlet;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.Function;
import org.apache.jasper.runtime.JspFactoryImpl;
import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.PageContext;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** Minimal host objects for tests: listed methods answer from the map, others null, false or 0. */
@SuppressWarnings("unchecked")
public class HostFakes {

	/**
	 * Answers are keyed by method name only, so all overloads of a method share one answer. Map.of
	 * rejects duplicate names.
	 */
	public static <T> T fake(Class<T> type, Map<String, Function<Object[], Object>> answers) {
		// Unlisted methods give false for a boolean return, the Integer 0 for another primitive
		// return, and null otherwise. A null for a primitive return would make the proxy throw.
		return (T) Proxy.newProxyInstance(HostFakes.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answers.containsKey(m.getName())
				? answers.get(m.getName()).apply(a) : m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() ? 0 : null);
	}

	public static HttpSession session() {
		// Attributes live in this map, so setAttribute and getAttribute of one fake session see
		// each other.
		Map<String, Object> attributes = new HashMap<>();
		return fake(HttpSession.class, Map.of("getAttribute", a -> attributes.get(a[0]), "setAttribute", a -> attributes.put((String) a[0], a[1])));
	}

	public static HttpServletRequest request(Map<String, String> params, HttpSession session, Cookie... cookies) {
		// getCookies returns the varargs array. With no cookies given it is empty, not null.
		return fake(HttpServletRequest.class, Map.of("getParameter", a -> params.get(a[0]), "getSession", a -> session, "getCookies", a -> cookies));
	}

	/** A multipart POST of that content type and body; the parameters are those of the query string. */
	public static HttpServletRequest multipart(Map<String, String> params, String contentType, byte[] body) {
		ByteArrayInputStream in = new ByteArrayInputStream(body);
		ServletInputStream stream = new ServletInputStream() {
			public int read() { return in.read(); }
			// true once the whole body has been read.
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		// getContentLength gives body.length, the exact number of bytes the stream holds.
		return fake(HttpServletRequest.class, Map.of("getParameter", a -> params.get(a[0]), "getContentType", a -> contentType, "getMethod", a -> "POST",
				"getContentLength", a -> body.length, "getInputStream", a -> stream));
	}

	/** A response writing its body to out, and its headers (Content-Type, and STATUS for an error) to headers. */
	public static HttpServletResponse response(StringWriter out, Map<String, String> headers) {
		// A PrintWriter over a Writer adds no buffer, so written text shows in out at once.
		PrintWriter writer = new PrintWriter(out, true);
		// sendError records its status code under the key STATUS.
		return fake(HttpServletResponse.class, Map.of("getWriter", a -> writer, "setHeader", a -> headers.put((String) a[0], (String) a[1]),
				"setContentType", a -> headers.put("Content-Type", (String) a[0]), "sendError", a -> headers.put("STATUS", a[0].toString())));
	}

	/** Runs the dispatch action as struts-config maps it (parameter methodToCall, forward logoutPage); the reply goes to out. */
	public static ActionForward dispatch(Action action, Map<String, String> params, StringWriter out) throws Exception {
		ActionMapping mapping = new ActionMapping();
		mapping.setParameter("methodToCall");
		mapping.addForwardConfig(new ActionForward("logoutPage", "/logout.html", false));
		// The form is null and every call gets a new session, so nothing carries over between
		// dispatches.
		return action.execute(mapping, null, request(params, session()), response(out, new HashMap<>()));
	}

	/** A page context (Jasper's) of a request of the session; its out is flushed to out. */
	public static PageContext page(HttpSession session, StringWriter out) {
		// This context answers no method, so each of its object-returning methods gives null.
		ServletContext context = fake(ServletContext.class, Map.of());
		Servlet servlet = fake(Servlet.class, Map.of("getServletConfig", a -> fake(ServletConfig.class, Map.of("getServletContext", b -> context))));
		// The arguments are no error page URL, a session, an 8192-byte buffer and autoflush.
		return new JspFactoryImpl().getPageContext(servlet, request(Map.of(), session), response(out, new HashMap<>()), null, true, 8192, true);
	}
}
