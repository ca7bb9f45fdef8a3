package com.calvodex.ads.fw.api.servlet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves an API handler: on the class named by the init-param "handler", calls getInstance() and
 * then the (request, response) method named by the request parameter mTCall (for a multipart
 * request it is read from the query string, the body is left to the handler).
 */
public class ADSAPIServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String call = request.getParameter("mTCall"); // NO I18N
		Method method;
		Object handler;
		try {
			Class<?> handlerClass = Class.forName(getInitParameter("handler")); // NO I18N
			// String.valueOf turns a missing mTCall into "null". That lookup fails into the 404
			// branch rather than a NullPointerException. Only public methods are found.
			method = handlerClass.getMethod(String.valueOf(call), HttpServletRequest.class, HttpServletResponse.class);
			// Looked up after the method, so an unknown mTCall answers 404 before any handler
			// instance is obtained.
			handler = handlerClass.getMethod("getInstance").invoke(null); // NO I18N
		} catch (NoSuchMethodException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown mTCall: " + call); // NO I18N
			return;
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		try {
			method.invoke(handler, request, response);
		} catch (InvocationTargetException e) {
			// Unwraps the handler's own exception so the container reports it rather than the
			// reflection wrapper.
			throw new ServletException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new ServletException(e);
		}
	}
}
