/*
 * Registers one bean definition parser for the "bundles" element of this XML namespace.
 */
package org.springframework.web.servlet.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class WebNamespaceHandler extends NamespaceHandlerSupport {

	@Override
	public void init() {
		registerBeanDefinitionParser("bundles", new BundlesBeanDefinitionParser());
	}
}
