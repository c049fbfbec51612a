/*
 * Posts bodies to /HttpService/userService/<method> through MockMvc over the httpservice.xml web
 * context and compares the raw response text. The three nested classes are the handler hooks. Deny
 * refuses authentication and turns the exception into text. Wrap puts the result in angle
 * brackets. Log keeps the last result it saw, and the autowired Log bean lets the tests read it
 * after a call. The tests expect the request content type to decide the path: application/x-deny
 * calls are refused, and text/plain calls are wrapped and logged.
 */
package org.springframework.httpservice;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:httpservice/httpservice.xml")
public class HttpServiceTest
{
	public static class Deny extends AbstractHandlerSupport implements HandlerAuthenticationResolver, HandlerExceptionResolver
	{
		/**
		 * Returning false refuses each call it is asked about; the refusal test expects the
		 * resulting exception to reach resolveException.
		 */
		public boolean resolveAuthentication(String path, String method, Object obj, RequestFacade requestFacade)
		{
			return false;
		}

		public Object resolveException(Exception e)
		{
			// The returned string becomes the response, JSON-encoded as a string, e.g. "denied
			// 没有权限调用服务:/userService/find".
			return "denied " + e.getMessage();
		}
	}

	public static class Wrap extends AbstractHandlerSupport implements HandlerResultResolver
	{
		public ResultDecrator resolveResult(ResultDecrator result, Object obj, RequestFacade requestFacade)
		{
			// A result of hello tom becomes <hello tom>, which the response then renders as the
			// JSON string "<hello tom>".
			return new ResultDecrator("<" + result.getResult() + ">");
		}
	}

	public static class Log extends AbstractHandlerSupport implements HandlerLogResolver
	{
		/**
		 * Holds the last logged value; because Log is a shared context bean, the value carries
		 * over between calls and tests.
		 */
		Object last;

		public void resolveLog(ResultDecrator result, RequestFacade requestFacade)
		{
			last = result.getResult();
		}
	}

	@Autowired
	private WebApplicationContext context;
	@Autowired
	private Log log;

	/**
	 * Builds a new MockMvc for each call over the injected context; type becomes the request
	 * content type and body the raw request content.
	 */
	private String call(String method, String type, String body) throws Exception
	{
		return MockMvcBuilders.webAppContextSetup(context).build()
				.perform(post("/HttpService/userService/" + method).contentType(MediaType.valueOf(type)).content(body))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void callsMethodWithJsonArguments() throws Exception
	{
		// An array body is positional: ["tom",3] fills name and age. An object body binds to
		// save's single User, which comes back as tom! and age 4.
		assertEquals("{\"name\":\"tom\",\"age\":3}", call("find", "application/json", "[\"tom\",3]"));
		assertEquals("{\"name\":\"tom!\",\"age\":4}", call("save", "application/json", "{\"name\":\"tom\",\"age\":3}"));
		// greet is the service method name of UserService.hello, so this reaches hello and returns
		// the JSON string "hello tom".
		assertEquals("\"hello tom\"", call("greet", "application/json", "[\"tom\"]"));
	}

	@Test
	public void unboundArgumentFails() throws Exception
	{
		try
		{
			// "abc" cannot bind to the int age, so the call must throw; the cause's message names
			// the second argument, age.
			call("find", "application/json", "[\"tom\",\"abc\"]");
			fail();
		}
		catch(Exception e)
		{
			assertEquals("解析第2个参数age时异常", e.getCause().getMessage());
		}
	}

	@Test
	public void refusedCallGoesToExceptionResolver() throws Exception
	{
		assertEquals("\"denied 没有权限调用服务:/userService/find\"", call("find", "application/x-deny", "[\"tom\",3]"));
		// The log resolver is expected to see the exception resolver's output, not the raw
		// exception.
		assertEquals("denied 没有权限调用服务:/userService/find", log.last);
	}

	@Test
	public void resultAndLogResolversSeeResult() throws Exception
	{
		assertEquals("\"<hello tom>\"", call("greet", "text/plain", "[\"tom\"]"));
		assertEquals("<hello tom>", log.last);
	}
}
