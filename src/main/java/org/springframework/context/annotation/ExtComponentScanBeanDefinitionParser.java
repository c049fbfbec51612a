package org.springframework.context.annotation;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the scanning parsers of the service namespace: they create their own scanner, configure
 * it as component-scan does, and register what they derive from the scan themselves.
 */
public abstract class ExtComponentScanBeanDefinitionParser extends ComponentScanBeanDefinitionParser
{
	protected final Log logger = LogFactory.getLog(getClass());
}
