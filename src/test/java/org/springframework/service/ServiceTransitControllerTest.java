/*
 * Builds an XmlWebApplicationContext from transit.xml on a mock servlet context before each test,
 * then drives /ServiceTransit/<bean>/<method> through MockMvc. Form posts bind request parameters
 * to the bean method's arguments by name. JSON posts bind an object body to those arguments or to
 * a bean parameter. An unknown bean or method surfaces as the cause of a NestedServletException,
 * and failure() extracts that cause.
 */
package org.springframework.service;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.util.NestedServletException;

public class ServiceTransitControllerTest
{
	private MockMvc mvc;

	@Before
	public void setUp()
	{
		XmlWebApplicationContext context = new XmlWebApplicationContext();
		context.setConfigLocation("classpath:service-transit/transit.xml");
		context.setServletContext(new MockServletContext());
		// refresh must come after the config location and servlet context are set, because MockMvc
		// needs a refreshed context.
		context.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@Test
	public void formPostCallsBeanMethod() throws Exception
	{
		// a=2 and b=3 bind by name to add's ints, so the response is 5.
		mvc.perform(post("/ServiceTransit/calc/add").contentType(MediaType.APPLICATION_FORM_URLENCODED)
				.param("a", "2").param("b", "3")).andExpect(content().string("5"));
		// a lone Map parameter takes every request parameter
		mvc.perform(post("/ServiceTransit/calc/sum").contentType(MediaType.APPLICATION_FORM_URLENCODED)
				.param("a", "2").param("b", "3").param("c", "4")).andExpect(content().string("9"));
	}

	@Test
	public void jsonPostBindsArgumentsAndBeans() throws Exception
	{
		String json = "{\"name\":\"tom\",\"age\":3}";
		// The object's name and age fill find's two arguments, and the returned User serializes
		// back to the same JSON.
		mvc.perform(post("/ServiceTransit/userService/find").contentType(MediaType.APPLICATION_JSON).content(json))
				.andExpect(content().string(json));
		// The same body binds to save's User parameter; the service returns tom! aged 4.
		mvc.perform(post("/ServiceTransit/userService/save").contentType(MediaType.APPLICATION_JSON).content(json))
				.andExpect(content().string("{\"name\":\"tom!\",\"age\":4}"));
	}

	@Test
	public void unknownBeanOrMethodFails() throws Exception
	{
		// A missing bean gives a message containing [ nobody]; a missing method gives an
		// IllegalStateException that names 'sub'.
		assertTrue(failure("/ServiceTransit/nobody/add").getMessage().contains("[ nobody]没有存在"));
		Throwable noMethod = failure("/ServiceTransit/calc/sub");
		assertTrue(noMethod instanceof IllegalStateException);
		assertTrue(noMethod.getMessage().contains("'sub'"));
	}

	/**
	 * Returns the cause of the NestedServletException thrown by perform, and fails the test if the
	 * request completes. The final return only satisfies the compiler, since fail throws.
	 */
	private Throwable failure(String path) throws Exception
	{
		try
		{
			mvc.perform(post(path).contentType(MediaType.APPLICATION_FORM_URLENCODED).param("a", "1"));
		}
		catch(NestedServletException e)
		{
			return e.getCause();
		}
		fail(path);
		return null;
	}
}
