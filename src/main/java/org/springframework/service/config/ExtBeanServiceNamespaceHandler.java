/*
 * Registers three bean definition parsers with Spring's XML namespace support, so each listed
 * element name in this namespace is handled by its own parser.
 */
package org.springframework.service.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.springframework.service.annotation.ExtClientScanBeanDefinitionParser;
import org.springframework.service.annotation.ExtServiceScanBeanDefinitionParser;
import org.springframework.service.annotation.ServiceTransitBeanDefinitionParser;

public class ExtBeanServiceNamespaceHandler extends NamespaceHandlerSupport {
	@Override
	public void init() {
		registerBeanDefinitionParser("service-register", new ExtServiceScanBeanDefinitionParser());
		registerBeanDefinitionParser("client-register", new ExtClientScanBeanDefinitionParser());
		registerBeanDefinitionParser("service-transit", new ServiceTransitBeanDefinitionParser());
	}
}
