/*
 * Parses a custom XML element that turns scanned service interfaces into remote HTTP invoker
 * client beans. parse scans the base-package for interface definitions, and registerClients then
 * reads service-url, use-service, executor-ref and nested range-interface elements. It writes the
 * switch and range patterns into ExtClientScanBeanDefUtils and asks it which bean names each
 * interface is injected under. For each such name it registers an ExtHttpInvokerProxyFactoryBean
 * definition pointing at a per-name service URL, then registers
 * ExtAutowiredAnnotationBeanPostProcessor under the name Spring uses for its autowired processor.
 * Because that shared state is static, each parsed element changes it for the whole process.
 */
package org.springframework.service.annotation;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.annotation.ExtAutowiredAnnotationBeanPostProcessor;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigUtils;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.ExtComponentScanBeanDefinitionParser;
import org.springframework.context.annotation.ScannedGenericBeanDefinition;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.remoting.httpinvoker.ExtHttpInvokerProxyFactoryBean;
import org.springframework.remoting.support.ExtRemoteInvocationFactory;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 提供service扫描分析功能
 * 
 */
public class ExtClientScanBeanDefinitionParser extends ExtComponentScanBeanDefinitionParser {

    /**
     * Required: a missing or blank value makes registerClients report a reader error and register
     * nothing.
     */
    private static final String SERVICE_URL_ATTRIBUTE = "service-url";

    /**
     * Only the exact text "true" turns remote calls on, so leaving the attribute out turns them
     * off.
     */
    private static final String USE_SERVICE_ATTRIBUTE = "use-service";

    /**
     * Optional name of a bean passed to every client as its request executor.
     */
    private static final String EXECUTOR_REF_ATTRIBUTE = "executor-ref";

    /**
     * Matched with endsWith, so a prefixed tag such as a namespace-qualified range-interface also
     * counts.
     */
    private static final String RANGE_INTERFACE_ELEMENT = "range-interface";

    /**
     * parse casts the configured scanner back to ExtClassPathInterfaceDefinitionScanner, so
     * returning another scanner type here would break that cast.
     */
    @Override
    protected ClassPathBeanDefinitionScanner createScanner(XmlReaderContext readerContext, boolean useDefaultFilters) {
        return new ExtClassPathInterfaceDefinitionScanner(readerContext.getRegistry(), useDefaultFilters);
    }

    /**
     * A scanner without default filters, used to register and collect the classes in the
     * range-interface packages.
     */
    private ExtAllBeanDefinitionScanner getExtClientBeanDefinitionScanner(XmlReaderContext readerContext) {
        return new ExtAllBeanDefinitionScanner(readerContext.getRegistry(), false);
    }

    /**
     * Always returns null, because the useful work is the registrations done by doScan and
     * registerClients.
     */
    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        String[] basePackages = StringUtils.tokenizeToStringArray(element.getAttribute("base-package"), ConfigurableApplicationContext.CONFIG_LOCATION_DELIMITERS);
        // Actually scan for bean definitions and register them.
        ExtClassPathInterfaceDefinitionScanner scanner = (ExtClassPathInterfaceDefinitionScanner) this.configureScanner(parserContext, element);

        // 这里指将符合条件的类进行注册
        Set<BeanDefinitionHolder> beanDefinitions = scanner.doScan(basePackages);

        registerClients(parserContext.getReaderContext(), beanDefinitions, element, parserContext);

        return null;
    }

    protected void registerClients(XmlReaderContext readerContext, Set<BeanDefinitionHolder> beanDefinitions, Element element, ParserContext parserContext) {
        String serviceUrl = element.getAttribute(SERVICE_URL_ATTRIBUTE);

        if (!StringUtils.hasText(serviceUrl)) {
            parserContext.getReaderContext().error("远程服务地址'service-url'是必须的.", parserContext.extractSource(element));
            return;
        }
        boolean isDebugEnabled = logger.isDebugEnabled();

        if (isDebugEnabled) {
            logger.debug("服务地址:" + serviceUrl);
        }
        // Child nodes include text and comment nodes, so only Elements are inspected. Duplicate
        // expressions collapse in the ordered set. An element that has children but no
        // range-interface leaves an empty array, which is treated like no ranges.
        NodeList rangeNodeList = element.getChildNodes();
        String[] rangeInterfaces = null;
        if (rangeNodeList != null && rangeNodeList.getLength() > 0) {
            Set<String> rangeExpressions = new LinkedHashSet<String>();
            for (int i = 0; i < rangeNodeList.getLength(); i++) {
                Node node = rangeNodeList.item(i);
                if (node instanceof Element) {
                    Element e = (Element) node;
                    if (e.getTagName().endsWith(RANGE_INTERFACE_ELEMENT)) {
                        String expression = e.getAttribute("expression");
                        rangeExpressions.add(expression);
                        if (isDebugEnabled) {
                            logger.debug("调用远程服务的范围定义:" + expression);
                        }
                    }
                }
            }
            rangeInterfaces = rangeExpressions.toArray(new String[rangeExpressions.size()]);
        }

        String useService = element.getAttribute(USE_SERVICE_ATTRIBUTE);
        if (isDebugEnabled) {
            logger.debug("调用远程服务是否开启:" + useService);
        }
        // Sets the static switch for the whole process, and a later parsed element overwrites it.
        ExtClientScanBeanDefUtils.setUseService("true".equals(useService));

        String executorRef = element.getAttribute(EXECUTOR_REF_ATTRIBUTE);

        Object source = readerContext.extractSource(element);
        BeanDefinitionRegistry registry = parserContext.getRegistry();

        Map<String, Set<String>> autowiredAnnotationNames = null;
        // The range scan must run before setRangePackages, because that call appends '*' to this
        // same array in place. For example, expression com.app.web is scanned as given and only
        // afterwards matched as com.app.web*.
        if (rangeInterfaces != null && rangeInterfaces.length > 0) {
            ExtAllBeanDefinitionScanner scanner = getExtClientBeanDefinitionScanner(parserContext.getReaderContext());

            // 这里指将符合条件的类进行注册
            Set<BeanDefinitionHolder> rangeBeanDefHolders = scanner.doScan(rangeInterfaces);

            // The value assigned here is the same static map that the registry-wide call below
            // returns, so both passes add to one map.
            autowiredAnnotationNames = ExtClientScanBeanDefUtils.buildBeanNameForInterface(rangeBeanDefHolders, beanDefinitions);

            if (isDebugEnabled) {
                logger.debug("调用远程服务范围默认为约定的条件:" + autowiredAnnotationNames);
            }
            ExtClientScanBeanDefUtils.setRangePackages(rangeInterfaces);
        }
        // Runs whether or not ranges were given and covers every definition now in the registry,
        // including the ones just scanned.
        autowiredAnnotationNames = ExtClientScanBeanDefUtils.buildBeanNameForInterface(registry, beanDefinitions);

        // 加入并注册
        for (BeanDefinitionHolder beanDefHolder : beanDefinitions) {
            // The cast relies on the interface scanner yielding ScannedGenericBeanDefinition
            // instances. Classes that are not interfaces are skipped.
            ScannedGenericBeanDefinition scannedGenericBeanDefinition = (ScannedGenericBeanDefinition) beanDefHolder.getBeanDefinition();
            AnnotationMetadata metadata = scannedGenericBeanDefinition.getMetadata();
            if (!metadata.isInterface()) {
                if (isDebugEnabled) {
                    logger.debug(scannedGenericBeanDefinition.getBeanClassName() + "不是接口,无法转换.");
                }
                continue;
            }

            String interfaceName = metadata.getClassName();

            // An interface that no examined class injects has no entry and gets no client.
            Set<String> targetBeanNames = autowiredAnnotationNames.get(interfaceName);
            if (targetBeanNames != null) {
                // 对应到相应的配置服务
                for (String targetBeanName : targetBeanNames) {
                    // One client is made per injected name, so an interface used under two names
                    // gets two proxy definitions.
                    RootBeanDefinition httpInvokerProxyFactoryBeanDef = new RootBeanDefinition(ExtHttpInvokerProxyFactoryBean.class);
                    httpInvokerProxyFactoryBeanDef.setSource(source);
                    httpInvokerProxyFactoryBeanDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);

                    // This is an inner definition rather than a registered bean, so each client
                    // gets its own ExtRemoteInvocationFactory.
                    GenericBeanDefinition remoteInvocationFactoryDef = new GenericBeanDefinition();
                    remoteInvocationFactoryDef.setBeanClassName(ExtRemoteInvocationFactory.class.getName());

                    httpInvokerProxyFactoryBeanDef.getPropertyValues().add("remoteInvocationFactory", remoteInvocationFactoryDef);

                    MutablePropertyValues propertyValues = httpInvokerProxyFactoryBeanDef.getPropertyValues();
                    // The slash is added once to the shared variable, and later iterations find it
                    // already present. For example, base remote/app and name userService give
                    // remote/app/userService.service.
                    if (!serviceUrl.endsWith("/")) {
                        serviceUrl = serviceUrl + "/";
                    }
                    String url = serviceUrl + targetBeanName + ".service";
                    propertyValues.add("serviceUrl", url);
                    propertyValues.add("serviceInterface", interfaceName);
                    propertyValues.add("localBeanId", targetBeanName);
                    if (StringUtils.hasText(executorRef)) {
                        propertyValues.add("httpInvokerRequestExecutor", new RuntimeBeanReference(executorRef));
                    }

                    // The same target name reached from two interfaces yields the same client bean
                    // name, so the second registration meets the first in the registry.
                    String clientBeanName = targetBeanName + ".client";
                    registry.registerBeanDefinition(clientBeanName, httpInvokerProxyFactoryBeanDef);
                    parserContext.registerComponent(new BeanComponentDefinition(httpInvokerProxyFactoryBeanDef, clientBeanName));
                    if (isDebugEnabled) {
                        logger.debug(scannedGenericBeanDefinition.getBeanClassName() + "成功转成client注册,bean名称[" + clientBeanName + "],对应的服务接口为["
                                + interfaceName + "],服务地址为:" + url);
                    }
                }
            }
        }

        // Registered after all clients, under the name AnnotationConfigUtils defines for the
        // autowired processor. A definition already under that name is replaced or rejected
        // according to the registry's overriding setting.
        RootBeanDefinition def = new RootBeanDefinition(ExtAutowiredAnnotationBeanPostProcessor.class);
        def.setSource(source);
        def.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
        registry.registerBeanDefinition(AnnotationConfigUtils.AUTOWIRED_ANNOTATION_PROCESSOR_BEAN_NAME, def);
        parserContext.registerComponent(new BeanComponentDefinition(def, AnnotationConfigUtils.AUTOWIRED_ANNOTATION_PROCESSOR_BEAN_NAME));
    }

}
