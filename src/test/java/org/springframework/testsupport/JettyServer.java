package org.springframework.testsupport;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * A DispatcherServlet over the given XML, on Jetty at 127.0.0.1 on a free port, context path /app.
 */
public class JettyServer
{
	private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));

	public JettyServer(String configLocation) throws Exception
	{
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/app");
		ServletHolder holder = new ServletHolder(new DispatcherServlet());
		holder.setInitParameter("contextConfigLocation", configLocation);
		holder.setInitOrder(1);
		context.addServlet(holder, "/");
		server.setHandler(context);
		server.start();
	}

	/**
	 * The base URL, ending in "/app/".
	 */
	public String url()
	{
		return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app/";
	}

	public void stop() throws Exception
	{
		server.stop();
	}
}
