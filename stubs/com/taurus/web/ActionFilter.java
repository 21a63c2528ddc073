// Stand-in for the com.taurus framework, which no registry serves: runs a POST to
// /<action key> on a new instance of the controller listed in init-param "controllers"
// that declares it; other requests go on to the static files.
package com.taurus.web;

import com.taurus.core.entity.TObject;
import com.taurus.core.routes.ActionKey;
import com.taurus.core.util.StringUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class ActionFilter implements Filter {

	private final Map<String, Method> actions = new HashMap<>();

	@Override
	public void init(FilterConfig config) throws ServletException {
		try {
			for (String name : config.getInitParameter("controllers").split(",")) {
				for (Method method : Class.forName(name.trim()).getMethods()) {
					ActionKey key = method.getAnnotation(ActionKey.class);
					if (key != null) {
						actions.put("/" + key.value(), method);
					}
				}
			}
		} catch (ClassNotFoundException e) {
			throw new ServletException(e);
		}
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		Method method = actions.get(request.getRequestURI().substring(request.getContextPath().length()));
		if (method == null || !"POST".equals(request.getMethod())) {
			chain.doFilter(req, res);
			return;
		}
		Controller controller;
		try {
			controller = (Controller) method.getDeclaringClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		controller.response = (HttpServletResponse) res;
		try {
			controller.session = request.getHeader("session");
			if (method.getAnnotation(ActionKey.class).validate() == 1 && StringUtil.isEmpty(controller.session)) {
				throw new WebException(401);
			}
			String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			controller.params = TObject.newFromJsonData(body.isBlank() ? "{}" : body);
			method.invoke(controller);
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			if (cause instanceof WebException) {
				controller.sendResponse(((WebException) cause).getCode(), null);
			} else {
				cause.printStackTrace();
				controller.sendResponse(500, null);
			}
		}
	}
}
