/*
 * Serves example/server.xml through a DispatcherServlet on an embedded Jetty server bound to the
 * loopback address, then runs the Caller from example/client.xml against it. The port comes from
 * ExampleLoader, so server and client agree on it. The client context is closed after its calls,
 * and join keeps the main thread alive until the server stops.
 */
package example;

import java.net.InetSocketAddress;
import java.util.Locale;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

import example.caller.Caller;

/**
 * Serves example/server.xml on 127.0.0.1:port/example, calls it through example/client.xml, then
 * keeps serving until stopped.
 */
public class Main
{
	public static void main(String[] args) throws Exception
	{
		String port = new ExampleLoader().loadProperties().getProperty("port");
		Server server = new Server(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)));
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/example");
		DispatcherServlet servlet = new DispatcherServlet();
		servlet.setContextConfigLocation("classpath:example/server.xml");
		ServletHolder holder = new ServletHolder(servlet);
		// A positive init order makes Jetty initialise the servlet, and so load server.xml, during
		// start rather than on the first request.
		holder.setInitOrder(1);
		context.addServlet(holder, "/");
		server.setHandler(context);
		server.start();

		ClassPathXmlApplicationContext client = new ClassPathXmlApplicationContext("example/client.xml");
		client.getBean(Caller.class).run();
		client.close();
		System.out.println(servlet.getWebApplicationContext().getMessage("served", new Object[] { port }, Locale.ROOT));
		server.join();
	}
}
