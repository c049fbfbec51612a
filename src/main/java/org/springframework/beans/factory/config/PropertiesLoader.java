package org.springframework.beans.factory.config;

import java.util.Properties;

/**
 * 加载属性
 */
public interface PropertiesLoader
{
	/**
	 * 返回加载实体
	 * @return
	 */
	public Properties loadProperties();
}
