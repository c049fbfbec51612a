/*
 * Tests the HttpClient proxies in two ways. The first starts an embedded server from
 * httpclient/server.xml, points the client context's httpclient.url placeholder at its HttpService
 * path and makes real calls, including one through an interface no URL mapper matches. The second
 * builds a proxy directly from a configurer with one mapper and lambda processors. It records
 * interceptor hooks to check their order, the choice between mapper and default processor, and the
 * proxy's own Object methods.
 */
package org.springframework.httpclient;

import static org.junit.Assert.*;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.httpclient.api.PingApi;
import org.springframework.httpclient.api.UserApi;
import org.springframework.testsupport.JettyServer;
import org.springframework.testsupport.sample.User;

public class HttpClientProxyTest
{
	@Test
	public void callsHttpServiceThroughInjectedProxy() throws Exception
	{
		JettyServer server = new JettyServer("classpath:httpclient/server.xml");
		// Set before the client context is built, since its placeholders are resolved while it
		// refreshes.
		System.setProperty("httpclient.url", server.url() + "HttpService");
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("httpclient/client.xml");
		try
		{
			UserApi api = context.getBean(UserApi.class);
			User user = api.find("tom", 3);
			assertEquals("tom", user.getName());
			assertEquals(3, user.getAge());
			List<User> users = api.list("ann", 2);
			assertEquals(2, users.size());
			assertEquals(1, users.get(1).getAge());
			assertEquals("hello bob", api.sayHello("bob"));
			try
			{
				// PingApi matches no mapper expression, so the call fails with the mapper lookup
				// message instead of reaching the server.
				context.getBean(PingApi.class).ping();
				fail();
			} catch(IllegalStateException e)
			{
				assertTrue(e.getMessage(), e.getMessage().startsWith("not found url mapper"));
			}
		} finally
		{
			context.close();
			server.stop();
		}
	}

	@Test
	public void runsInterceptorsAroundMapperOrDefaultProcessor() throws Exception
	{
		final List<String> log = new ArrayList<String>();
		final IOException down = new IOException("down");
		HttpClientURLMapper mapper = new HttpClientURLMapper();
		mapper.setExpression("*UserApi.*");
		mapper.setHttpClientInterceptors(new IHttpClientInterceptor[] { new Recorder("a", log), new Recorder("b", log) });
		// The processor throws a checked IOException that sayHello does not declare, so the call
		// surfaces as UndeclaredThrowableException.
		mapper.setHttpClientProcessor(c -> { throw down; });
		HttpClientScannerConfigurer configurer = new HttpClientScannerConfigurer();
		configurer.setHttpClientURLMappers(Arrays.asList(mapper));
		configurer.setDefHttpClientProcessor(c -> "default");
		UserApi api = HttpClientProxy.newHttpClientProxy(UserApi.class, configurer);

		assertFails(down, api);
		// Every pre hook runs in order, then on failure every error hook and every complete hook,
		// each in interceptor order; errorHandle returning true does not stop the later
		// interceptors' hooks.
		assertEquals(Arrays.asList("a.pre", "b.pre", "a.error down", "b.error down", "a.complete", "b.complete"), log);
		log.clear();
		mapper.setHttpClientInterceptors(new IHttpClientInterceptor[] { new Recorder("a", log) });
		assertFails(down, api);
		assertEquals(Arrays.asList("a.pre", "a.error down", "a.complete"), log);

		// The mapper's own processor wins over the configurer's default; once it is null, the
		// default answers.
		mapper.setHttpClientProcessor(c -> "mapper");
		assertEquals("mapper", api.sayHello("x"));
		mapper.setHttpClientProcessor(null);
		assertEquals("default", api.sayHello("x"));
		// no interceptor at all: the processor still runs
		mapper.setHttpClientInterceptors(null);
		assertEquals("default", api.sayHello("x"));
		// Object's methods are the proxy's own
		assertTrue(api.equals(api));
		// A second proxy of the same interface and configurer is not equal, so equals only matches
		// the same proxy here.
		assertFalse(api.equals(HttpClientProxy.newHttpClientProxy(UserApi.class, configurer)));
		assertEquals(api.hashCode(), api.hashCode());
		assertNotNull(api.toString());
	}

	private static void assertFails(Exception expected, UserApi api)
	{
		try
		{
			api.sayHello("x");
			fail();
		} catch(UndeclaredThrowableException e)
		{
			// The cause is the very exception object the processor threw, not a copy.
			assertSame(expected, e.getCause());
		}
	}

	static class Recorder implements IHttpClientInterceptor
	{
		final String name;
		final List<String> log;

		Recorder(String name, List<String> log)
		{
			this.name = name;
			this.log = log;
		}

		public void preHandle(HttpClientContext c)
		{
			log.add(name + ".pre");
		}

		/**
		 * Passes the raw result on unchanged as the call's result.
		 */
		public void aftertHandle(HttpClientContext c)
		{
			c.setResult(c.getHttpclientResult());
		}

		public boolean errorHandle(HttpClientContext c, Exception e)
		{
			// Returns true, which is what add gives for a list.
			return log.add(name + ".error " + e.getMessage());
		}

		public void completeHandle(HttpClientContext c)
		{
			log.add(name + ".complete");
		}
	}
}
