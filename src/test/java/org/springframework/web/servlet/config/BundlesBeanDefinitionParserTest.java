/*
 * Loads bundles/context.xml and checks that messages from each configured basename resolve in
 * English with their arguments filled in. For example, hello with tom gives hello tom, and age
 * with tom and 3 gives tom is 3.
 */
package org.springframework.web.servlet.config;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class BundlesBeanDefinitionParserTest
{
	@Test
	public void messagesFromEachBasenameWithArguments()
	{
		GenericXmlApplicationContext ctx = new GenericXmlApplicationContext("classpath:bundles/context.xml");
		assertEquals("hello tom", ctx.getMessage("hello", new Object[] {"tom"}, Locale.ENGLISH));
		assertEquals("tom is 3", ctx.getMessage("age", new Object[] {"tom", 3}, Locale.ENGLISH));
		ctx.close();
	}
}
