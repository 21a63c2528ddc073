// Stand-in for the com.taurus framework, which no registry serves: Jetty with one web app.
package com.taurus.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

public class JettyServer {

	private final String webDir;

	private final int port;

	private final String contextPath;

	public JettyServer(String webDir, int port, String contextPath) {
		this.webDir = webDir;
		this.port = port;
		this.contextPath = contextPath;
	}

	/** Starts the server and returns; its threads keep it running. */
	public void start() {
		Server server = new Server(port);
		server.setHandler(new WebAppContext(webDir, contextPath));
		try {
			server.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
