/*
 * Each service-transit element registers new definitions under generated names, so using the tag
 * twice yields two of each bean. parse returns null because no single definition stands for the
 * tag.
 */
package org.springframework.service.annotation;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.context.SpringContextHolder;
import org.springframework.service.ServiceTransitController;
import org.w3c.dom.Element;

/**
 * <tt>service-transit</tt>标签解析类: 注册服务中转控制器及SpringContextHolder
 */
public class ServiceTransitBeanDefinitionParser implements BeanDefinitionParser {

    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        registerBean(ServiceTransitController.class, element, parserContext);
        registerBean(SpringContextHolder.class, element, parserContext);
        return null;
    }

    private void registerBean(Class<?> beanClass, Element element, ParserContext parserContext) {
        RootBeanDefinition def = new RootBeanDefinition(beanClass);
        // The source ties each definition to its element for tooling and error messages.
        def.setSource(parserContext.extractSource(element));
        String beanName = parserContext.getReaderContext().registerWithGeneratedName(def);
        // Registering the component as well reports the bean to the parser context's listeners or
        // its enclosing composite.
        parserContext.registerComponent(new BeanComponentDefinition(def, beanName));
    }
}
