/*
 * Starts an embedded Jetty server that serves src/main/webapp on port 8081 at root.
 */
package elnovex;

import com.taurus.web.JettyServer;

public class Main {

	public static void main(String[] args) {
		new JettyServer("src/main/webapp", 8081, "/").start();
	}
}
