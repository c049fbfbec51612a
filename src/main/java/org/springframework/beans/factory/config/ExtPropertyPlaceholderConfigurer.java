/*
 * Extends the placeholder configurer so that, after the usual locations and local properties are
 * merged, each configured PropertiesLoader can add or override entries before placeholders in bean
 * definitions are resolved.
 */
package org.springframework.beans.factory.config;

import java.io.IOException;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.util.CollectionUtils;

/**
 * 扩展Spring的属性文件加载
 */
public class ExtPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer
{
	private PropertiesLoader[] propertiesLoaders;
	
	/**
	 * 将各加载器加载的属性合并到mergedProps中
	 * @param mergedProps
	 */
	protected void loadOtherProperties(Properties mergedProps)
	{
		// Loaders run in array order, and each entry is put into the merged map, so a later
		// loader's key replaces an earlier value or one from the locations; the array must be set
		// before post-processing.
		for(PropertiesLoader loader : propertiesLoaders)
		{
			Properties localProp = loader.loadProperties();
			CollectionUtils.mergePropertiesIntoMap(localProp, mergedProps);
		}
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
	{
		try
		{
			Properties mergedProps = mergeProperties();

			// Load the additional properties, then convert the merged properties, if necessary.
			loadOtherProperties(mergedProps);
			convertProperties(mergedProps);

			// Let the subclass process the properties.
			processProperties(beanFactory, mergedProps);
		}catch(IOException ex)
		{
			throw new BeanInitializationException("Could not load properties", ex);
		}
	}
	
	public PropertiesLoader[] getPropertiesLoaders()
	{
		return propertiesLoaders;
	}

	public void setPropertiesLoaders(PropertiesLoader[] propertiesLoaders)
	{
		this.propertiesLoaders = propertiesLoaders;
	}
	
	
}
