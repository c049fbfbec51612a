/*
 * Turns the bundles element into a ResourceBundleMessageSource whose attributes become its
 * properties, e.g. basenames="a,b" sets two basenames. Without an id it is registered as
 * messageSource, the name an application context looks up for its message source.
 */
package org.springframework.web.servlet.config;

import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.xml.AbstractSimpleBeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

/**
 * Parses &lt;bundles basenames="a,b"/&gt; into the context's message source.
 */
public class BundlesBeanDefinitionParser extends AbstractSimpleBeanDefinitionParser {

	@Override
	protected Class<?> getBeanClass(Element element) {
		return ResourceBundleMessageSource.class;
	}

	@Override
	protected String resolveId(Element element, AbstractBeanDefinition definition, ParserContext parserContext) {
		String id = element.getAttribute(ID_ATTRIBUTE);
		// A blank id counts as missing.
		return StringUtils.hasText(id) ? id : AbstractApplicationContext.MESSAGE_SOURCE_BEAN_NAME;
	}
}
