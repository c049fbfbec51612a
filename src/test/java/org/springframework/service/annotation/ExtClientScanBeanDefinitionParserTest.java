/*
 * Starts Jetty with the client-register server.xml once per class and publishes the base URL,
 * without its trailing slash, as the system property client.url. Each test loads client.xml under
 * one profile. remote expects Caller's injections to be proxies registered as <name>.client beans,
 * while Other keeps the local bean. local expects the local bean everywhere. nourl expects parsing
 * to fail for lack of a service-url.
 */
package org.springframework.service.annotation;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.service.annotation.client.caller.Caller;
import org.springframework.service.annotation.client.other.Other;
import org.springframework.testsupport.JettyServer;
import org.springframework.testsupport.sample.User;
import org.springframework.testsupport.sample.UserService;

public class ExtClientScanBeanDefinitionParserTest
{
	private static JettyServer server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = new JettyServer("classpath:client-register/server.xml");
		String url = server.url();
		System.setProperty("client.url", url.substring(0, url.length() - 1));
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.stop();
	}

	private static GenericXmlApplicationContext client(String profile)
	{
		GenericXmlApplicationContext ctx = new GenericXmlApplicationContext();
		// The profile is set before load and refresh so that only that profile's bean definitions
		// are used.
		ctx.getEnvironment().setActiveProfiles(profile);
		ctx.load("classpath:client-register/client.xml");
		ctx.refresh();
		return ctx;
	}

	@Test
	public void callerInRangeGetsRemoteClient()
	{
		GenericXmlApplicationContext ctx = client("remote");
		try
		{
			UserService remote = ctx.getBean(Caller.class).field;
			assertTrue(Proxy.isProxyClass(remote.getClass()));
			// The qualified field gets the bean named userServiceImpl.client, and the
			// type-autowired setter gets the interface's full name plus .client.
			assertSame(ctx.getBean("userServiceImpl.client"), remote);
			User user = remote.find("tom", 3);
			assertEquals("tom", user.getName());
			assertEquals(3, user.getAge());
			user = remote.save(new User("ann", 7));
			assertEquals("ann!", user.getName());
			assertEquals(8, user.getAge());
			assertSame(ctx.getBean(UserService.class.getName() + ".client"), ctx.getBean(Caller.class).setter);
			// Other, in a separate package, is expected to keep the plain local implementation.
			assertSame(ctx.getBean("userServiceImpl"), ctx.getBean(Other.class).field);
		}
		finally
		{
			ctx.close();
		}
	}

	@Test
	public void useServiceFalseGivesLocal()
	{
		GenericXmlApplicationContext ctx = client("local");
		try
		{
			Object local = ctx.getBean("userServiceImpl");
			assertSame(local, ctx.getBean(Caller.class).field);
			assertSame(local, ctx.getBean(Caller.class).setter);
		}
		finally
		{
			ctx.close();
		}
	}

	@Test
	public void missingServiceUrlIsAnError()
	{
		try
		{
			client("nourl");
			fail();
		}
		catch(BeanDefinitionStoreException e)
		{
			// The message must state that the remote service address 'service-url' is required.
			assertTrue(e.getMessage(), e.getMessage().contains("远程服务地址'service-url'是必须的."));
		}
	}
}
