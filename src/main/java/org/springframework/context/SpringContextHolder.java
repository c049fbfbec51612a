package org.springframework.context;

/**
 * Keeps the ApplicationContext that Spring hands it, so that code outside the container can look
 * beans up by name.
 */
public class SpringContextHolder implements ApplicationContextAware
{
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
	{
		SpringContextHolder.applicationContext = applicationContext;
	}

	/**
	 * The bean of that name, or null when the context has none.
	 */
	public static Object getBean(String name)
	{
		if(applicationContext == null || !applicationContext.containsBean(name))
		{
			return null;
		}
		return applicationContext.getBean(name);
	}
}
