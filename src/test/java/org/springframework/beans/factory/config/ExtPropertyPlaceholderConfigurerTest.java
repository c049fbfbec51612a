/*
 * Checks through placeholder/context.xml that values from loaders override those from locations
 * and that a later loader overrides an earlier one; Loader returns whatever Properties the XML
 * sets on it.
 */
package org.springframework.beans.factory.config;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class ExtPropertyPlaceholderConfigurerTest
{
	public static class Loader implements PropertiesLoader
	{
		private Properties props;

		public void setProps(Properties props)
		{
			this.props = props;
		}

		public Properties loadProperties()
		{
			return props;
		}
	}

	@Test
	public void loadersOverrideLocationsAndLaterLoaderWins()
	{
		GenericXmlApplicationContext ctx = new GenericXmlApplicationContext("classpath:placeholder/context.xml");
		assertEquals("file loader1 loader2", ctx.getBean("result"));
		ctx.close();
	}
}
