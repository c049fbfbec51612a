package example;

import java.util.Properties;

import org.springframework.beans.factory.config.PropertiesLoader;

/**
 * The example's placeholders: the greeting, and the port (-Dport, default 8080).
 */
public class ExampleLoader implements PropertiesLoader
{
	public Properties loadProperties()
	{
		Properties properties = new Properties();
		properties.setProperty("greeting", "Hello");
		properties.setProperty("port", System.getProperty("port", "8080"));
		return properties;
	}
}
