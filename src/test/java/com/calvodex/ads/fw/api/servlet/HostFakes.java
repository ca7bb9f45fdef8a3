package com.calvodex.ads.fw.api.servlet;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.function.Function;
import org.apache.jasper.runtime.JspFactoryImpl;
import javax.servlet.*;
import javax.servlet.http.*;
import javax.servlet.jsp.PageContext;

/** Minimal host objects for tests: listed methods answer from the map, others null, false or 0. */
@SuppressWarnings("unchecked")
public class HostFakes {

	public static <T> T fake(Class<T> type, Map<String, Function<Object[], Object>> answers) {
		return (T) Proxy.newProxyInstance(HostFakes.class.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answers.containsKey(m.getName())
				? answers.get(m.getName()).apply(a) : m.getReturnType() == boolean.class ? false : m.getReturnType().isPrimitive() ? 0 : null);
	}

	public static HttpSession session() {
		Map<String, Object> attributes = new HashMap<>();
		return fake(HttpSession.class, Map.of("getAttribute", a -> attributes.get(a[0]), "setAttribute", a -> attributes.put((String) a[0], a[1])));
	}

	public static HttpServletRequest request(Map<String, String> params, HttpSession session, Cookie... cookies) {
		return fake(HttpServletRequest.class, Map.of("getParameter", a -> params.get(a[0]), "getSession", a -> session, "getCookies", a -> cookies));
	}

	/** A response writing its body to out and its error status to status[0]. */
	public static HttpServletResponse response(StringWriter out, int[] status) {
		PrintWriter writer = new PrintWriter(out);
		return fake(HttpServletResponse.class, Map.of("getWriter", a -> writer, "sendError", a -> status[0] = (Integer) a[0]));
	}

	/** A page context (Jasper's) of a request of the session; its out is flushed to out. */
	public static PageContext page(HttpSession session, StringWriter out) {
		ServletContext context = fake(ServletContext.class, Map.of());
		Servlet servlet = fake(Servlet.class, Map.of("getServletConfig", a -> fake(ServletConfig.class, Map.of("getServletContext", b -> context))));
		return new JspFactoryImpl().getPageContext(servlet, request(Map.of(), session), response(out, new int[1]), null, true, 8192, true);
	}
}
