/*
 * Checks HTTP invoker export of scanned services in two ways. The first starts Jetty with
 * service-register/server.xml and calls through a proxy built by client(). There save works, while
 * the excluded find and every method of closed fail with RemoteAccessException. The second only
 * loads rules.xml into a bean factory and reads each <bean>.service definition's excludeMethods
 * property. It compares that value with the expected set of closed method entries.
 */
package org.springframework.service.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.ExtHttpInvokerProxyFactoryBean;
import org.springframework.remoting.support.ExtRemoteInvocationFactory;
import org.springframework.testsupport.JettyServer;
import org.springframework.testsupport.sample.User;
import org.springframework.testsupport.sample.UserService;

public class ServiceRegisterTest
{
	/**
	 * Prefix of the qualified Api method names in expected entries, e.g. API + "find(int)".
	 */
	private static final String API = "org.springframework.service.annotation.register.filtered.Api.";

	@Test
	public void exportsScannedServiceOverHttpInvoker() throws Exception
	{
		JettyServer server = new JettyServer("classpath:service-register/server.xml");
		try
		{
			// The service URL is the base URL plus the exported bean name; save returns ann! with
			// age 31.
			UserService service = client(server.url() + "userServiceImpl.service");
			User user = service.save(new User("ann", 30));
			assertEquals("ann!", user.getName());
			assertEquals(31, user.getAge());
			try
			{
				// find is closed on the server, so the remote call must fail; reaching the empty
				// catch is the pass path.
				service.find("bob", 1);
				fail("find is excluded");
			}
			catch(RemoteAccessException expected)
			{
			}
			try
			{
				client(server.url() + "closed.service").save(new User("ann", 30));
				fail("every method is excluded");
			}
			catch(RemoteAccessException expected)
			{
			}
		}
		finally
		{
			server.stop();
		}
	}

	/**
	 * Builds the proxy by hand; afterPropertiesSet must follow the setters and precede getObject.
	 */
	private static UserService client(String url)
	{
		ExtHttpInvokerProxyFactoryBean client = new ExtHttpInvokerProxyFactoryBean();
		client.setServiceUrl(url);
		client.setServiceInterface(UserService.class);
		client.setRemoteInvocationFactory(new ExtRemoteInvocationFactory());
		client.afterPropertiesSet();
		return (UserService) client.getObject();
	}

	@Test
	public void closedMethods()
	{
		DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
		new XmlBeanDefinitionReader(factory).loadBeanDefinitions("classpath:service-register/rules.xml");
		// each element applies only its own export: the first one's exclude "*.find*" must not reach the second
		assertEquals(set("org.springframework.testsupport.sample.UserService.find(String,int)"), closed(factory, "userServiceImpl"));
		// includeImpl expects only other to be closed, while filteredImpl below expects both
		// find(int) and other.
		assertEquals(set(API + "other"), closed(factory, "includeImpl"));
		// allImpl expects the single entry ** instead of a list of methods.
		assertEquals(set("**"), closed(factory, "allImpl"));
		// annotations: a method marked include closes the unmarked ones, one marked exclude is closed
		assertEquals(set(API + "find(int)", API + "other"), closed(factory, "filteredImpl"));
		// Denied carries the filter annotation on the type, and the test expects the single entry
		// ** for it.
		assertEquals(set("**"), closed(factory, "deniedImpl"));
	}

	/**
	 * Returns the raw excludeMethods value of <bean>.service, or null when the definition has
	 * none; the assertions pass only when that value is an equal Set.
	 */
	private static Object closed(DefaultListableBeanFactory factory, String bean)
	{
		PropertyValue value = factory.getBeanDefinition(bean + ".service").getPropertyValues().getPropertyValue("excludeMethods");
		return value == null ? null : value.getValue();
	}

	private static Set<String> set(String... names)
	{
		return new HashSet<String>(Arrays.asList(names));
	}
}
