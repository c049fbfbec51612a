/*
 * Turns the classes found by a component-scan style XML element into HTTP invoker services. Each
 * concrete class implementing an interface gets an exporter bean, and every exporter of one
 * element is routed by one SimpleUrlHandlerMapping. parse runs three steps in order: it clears and
 * refills the shared include/exclude pattern sets from the element's first export child, scans the
 * base packages, then calls registerServices. The order matters because excludeMethods reads those
 * sets while building each exporter. It takes the methods to hide from Ant-style patterns over
 * method full names, or from HttpInvokerServiceFilter annotations when the patterns hide nothing.
 */
package org.springframework.service.annotation;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.support.ManagedMap;
import org.springframework.beans.factory.support.ManagedSet;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.beans.factory.xml.XmlReaderContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.context.annotation.ExtComponentScanBeanDefinitionParser;
import org.springframework.context.annotation.ScannedGenericBeanDefinition;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.remoting.annotation.HttpInvokerServiceFilter;
import org.springframework.remoting.httpinvoker.ExtHttpInvokerServiceExporter;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *         <tt>ExtServiceScan</tt>标签解析类
 *         <p>
 *         替换@Service的方式
 *         <p>
 *         1.如果扫描出来的bean是一个接口或者抽象类,将忽略
 *         <p>
 *         2.如果扫描出来的bean没有继承任何接口,忽略不进行服务转换
 *         <p>
 *         3.如果扫描出来的bean有多个接口,默认以第一个接口作为服务暴露,
 *         服务bean名称为原bean名称加上".service",远程请求地址为"/"加服务bean名称
 *         <p>
 *         4.可通过export 标签自定义扫描出的bean过滤条件,如果不设置将不过滤, 过滤规则为,如果include或者exclude中只有一个有，他进行包含或者排除过滤，
 *         如果同时存在，先排除过滤，总下来说exclude优先级比较大
 */
public class ExtServiceScanBeanDefinitionParser extends
        ExtComponentScanBeanDefinitionParser {
    /**
     * Local names compared against the element's children in parseExportFilters, so namespace
     * prefixes do not affect matching.
     */
    private final static String EXPORT_ELEMENT = "export";
    private final static String INCLUDE_ELEMENT = "include";
    private final static String EXCLUDE_ELEMENT = "exclude";

    /**
     * Spring keeps one parser per element name, so these sets are cleared at each parse call: an
     * element's export patterns apply to its own services only. Duplicates are dropped.
     */
    private Set<String> includeFilters = new LinkedHashSet<String>();
    /**
     * A method matching any pattern here is always excluded, even if an include pattern also
     * matches it.
     */
    private Set<String> excludeFilters = new LinkedHashSet<String>();
    /**
     * With the default "/" separator the whole dotted method name is one path segment, so "*" also
     * spans dots: "*.UserService.get*" matches "com.x.UserService.getName(String)".
     */
    private PathMatcher pathMatcher = new AntPathMatcher();

    /**
     * 这里创建指定的ClassPathBeanDefinitionScanner
     */
    @Override
    protected ClassPathBeanDefinitionScanner createScanner(
            XmlReaderContext readerContext, boolean useDefaultFilters) {
        // parse casts the result of configureScanner to this type, so this override must keep
        // returning it.
        return new ExtClassPathServiceBeanDefinitionScanner(readerContext.getRegistry(),
                useDefaultFilters);
    }

    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // Splits on commas, semicolons, spaces, tabs and newlines, trimming tokens and dropping
        // empty ones: "a.b, c.d" becomes ["a.b", "c.d"].
        String[] basePackages = StringUtils.tokenizeToStringArray(
                element.getAttribute("base-package"), ConfigurableApplicationContext.CONFIG_LOCATION_DELIMITERS);

        // 1.分析export标签
        includeFilters.clear();
        excludeFilters.clear();
        // Only the first export child is read; the sets must be filled before registerServices
        // runs, as excludeMethods reads them.
        parseExportFilters(element, parserContext.getReaderContext(), parserContext);

        // 2.扫描出bean
        ExtClassPathServiceBeanDefinitionScanner scanner = (ExtClassPathServiceBeanDefinitionScanner) configureScanner(
                parserContext, element);
        // The returned holders drive registerServices, where the registry is checked for each bean
        // name to choose between a reference and an inner bean.
        Set<BeanDefinitionHolder> beanDefinitions = scanner
                .doScan(basePackages);

        // 3.注册远程服务bean
        registerServices(parserContext.getReaderContext(), beanDefinitions,
                element, parserContext);

        // All beans are registered directly with the registry and the parser context, so no single
        // definition is handed back.
        return null;
    }

    /**
     * Builds one exporter per usable scanned class and collects a URL entry for each; the handler
     * mapping is created after the loop only if at least one exporter was registered.
     */
    protected void registerServices(XmlReaderContext readerContext, Set<BeanDefinitionHolder> beanDefinitions, Element element, ParserContext parserContext) {
        // The same source object is attached to every exporter and to the handler mapping so they
        // all point back to this XML element.
        Object source = readerContext.extractSource(element);
        Map<String, String> urlMap = new ManagedMap<String, String>();
        BeanDefinitionRegistry registry = parserContext.getRegistry();
        boolean isDebugEnabled = logger.isDebugEnabled();

        for (BeanDefinitionHolder beanDefHolder : beanDefinitions) {
            // The metadata read below exists only on ScannedGenericBeanDefinition, so any other
            // definition type from the scanner would throw ClassCastException here.
            ScannedGenericBeanDefinition scannedGenericBeanDefinition = (ScannedGenericBeanDefinition) beanDefHolder.getBeanDefinition();
            AnnotationMetadata metadata = scannedGenericBeanDefinition.getMetadata();
            if (metadata.isAbstract() || metadata.isInterface()) {
                // 抽象类和接口不能当作服务
                if (isDebugEnabled) {
                    logger.debug(scannedGenericBeanDefinition.getBeanClassName()
                            + "是接口或抽象类,不能转成服务.");
                }
                continue;
            }
            // Interface names come in declaration order, so with "implements A, B" the service
            // interface is A and B is never exported.
            String[] interfaceNames = metadata.getInterfaceNames();
            String interfaceName = null;
            if (interfaceNames == null || interfaceNames.length == 0) {
                if (isDebugEnabled) {
                    logger.debug(scannedGenericBeanDefinition.getBeanClassName()
                            + "无实现接口,不能转成服务.");
                }
                continue;
            } else {
                // 第1个实现的接口
                interfaceName = interfaceNames[0];
            }
            // Loads the interface class, so an interface that cannot be loaded aborts the whole
            // parse with a RuntimeException.
            Set<String> excludeMethods = excludeMethods(interfaceName);
            if (isDebugEnabled) {
                logger.debug(scannedGenericBeanDefinition.getBeanClassName()
                        + "的服务接口为:" + interfaceName);
            }

            // 1.服务bean
            RootBeanDefinition httpInvokerServiceDef = new RootBeanDefinition(
                    ExtHttpInvokerServiceExporter.class);
            httpInvokerServiceDef.setSource(source);
            httpInvokerServiceDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);

            // 2.服务提供的实际bean
            String beanName = beanDefHolder.getBeanName();
            Object servicePv = null;
            // A bean the scanner already registered is shared through a reference. Otherwise the
            // exporter gets an anonymous inner bean that carries only the class name, with no
            // scope or other settings from the scanned definition.
            if (registry.containsBeanDefinition(beanName)) {
                if (isDebugEnabled) {
                    logger.debug("引用已经定义的bean[" + beanName + "]");
                }
                servicePv = new RuntimeBeanReference(beanName);
            } else {
                if (isDebugEnabled) {
                    logger.debug("创建服务内部bean[" + beanName + "]");
                }
                GenericBeanDefinition beanDef = new GenericBeanDefinition();
                beanDef.setBeanClassName(metadata.getClassName());
                servicePv = beanDef;
            }

            // 3.服务bean配属性
            MutablePropertyValues pvs = httpInvokerServiceDef
                    .getPropertyValues();
            pvs.add("service", servicePv);
            pvs.add("serviceInterface", interfaceName);
            // excludeMethods never returns null, so the property is set only when something is
            // hidden; a fully hidden interface passes the single entry "**".
            if (excludeMethods != null && excludeMethods.size() > 0) {
                Set<String> set = new ManagedSet<String>();
                set.addAll(excludeMethods);
                pvs.add("excludeMethods", set);
            }

            // 4.注册服务bean
            String serviceBeanName = beanName + ".service";
            // Example: scanned bean "userServiceImpl" becomes exporter "userServiceImpl.service",
            // which is also its URL key.
            if (isDebugEnabled) {
                logger.debug("转成服务bean名称为：" + serviceBeanName + ",服务远程请求地址为:/"
                        + serviceBeanName);
            }
            registry.registerBeanDefinition(serviceBeanName,
                    httpInvokerServiceDef);
            parserContext.registerComponent(new BeanComponentDefinition(
                    httpInvokerServiceDef, serviceBeanName));

            // ①添加url和bean名称的映射
            urlMap.put(serviceBeanName, serviceBeanName);
        }

        // 注册urlMapping
        if (!urlMap.isEmpty()) {
            // SimpleUrlHandlerMapping adds a leading "/" to keys lacking one, so
            // "userServiceImpl.service" is served at "/userServiceImpl.service", and the value is
            // resolved as the handler bean name.
            RootBeanDefinition handlerMappingDef = new RootBeanDefinition(
                    SimpleUrlHandlerMapping.class);
            handlerMappingDef.setSource(source);
            handlerMappingDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
            handlerMappingDef.getPropertyValues().add("urlMap", urlMap);

            // The name is generated, so every element that yields services registers its own
            // separate handler mapping.
            String beanName = parserContext.getReaderContext()
                    .generateBeanName(handlerMappingDef);
            registry.registerBeanDefinition(beanName, handlerMappingDef);
            parserContext.registerComponent(new BeanComponentDefinition(
                    handlerMappingDef, beanName));
        }
    }

    // 返回接口中不开放的方法全名称，"**"表示整个接口不开放
    private Set<String> excludeMethods(String interfaceName) {

        // Returns full method names to hide from remote callers. Export patterns win; annotations
        // count only when the patterns hide nothing; "**" alone means the whole interface is
        // hidden.
        Class<?> interfaceClass = null;
        try {
            interfaceClass = ClassUtils.getClass(interfaceName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }

        // 1.export筛选出不开放的接口方法
        Set<String> excludeMethods = new LinkedHashSet<String>();
        // With no include or exclude patterns this phase is skipped and excludeMethods stays
        // empty, leaving the decision to annotations.
        if (includeFilters.size() > 0 || excludeFilters.size() > 0) {
            String[] methodFullNames = getMethodFullNames(interfaceClass);

            for (String methodFullName : methodFullNames) {
                // exclude优先级大
                for (String excludeFilter : excludeFilters) {
                    // Every exclude pattern is tried even after a match; the set keeps the name
                    // only once.
                    if (pathMatcher.match(excludeFilter, methodFullName)) {
                        excludeMethods.add(methodFullName);
                    }
                }
                // With include patterns a method stays open when at least one of them matches it.
                boolean included = includeFilters.isEmpty();
                for (String includeFilter : includeFilters) {
                    if (pathMatcher.match(includeFilter, methodFullName)) {
                        included = true;
                    }
                }
                // Example: with only include "*.get*", "com.x.UserService.save(User)" matches
                // nothing and is hidden even though no exclude pattern exists.
                if (!included) {
                    // 不包含的当作非服务
                    excludeMethods.add(methodFullName);
                }
            }
        }

        // 2.通过@HttpInvokerServiceFilter注解筛选出不开放的接口方法，注解的优先级比较低
        Method[] methods = interfaceClass.getDeclaredMethods();
        // 2-1.export没有筛选出不开放的方法时注解才起作用
        if (excludeMethods.isEmpty()) {

            // Also reached when patterns exist but hide nothing. findAnnotation searches the
            // interface, its super-interfaces and meta-annotations.
            HttpInvokerServiceFilter httpInvokerServiceFilter = AnnotationUtils
                    .findAnnotation(interfaceClass,
                            HttpInvokerServiceFilter.class);

            // 没有定义接口级别的@HttpInvokerServiceFilter
            if (httpInvokerServiceFilter == null) {
                Set<String> includeMethods = new LinkedHashSet<String>();
                Set<String> otherMethods = new LinkedHashSet<String>();
                for (Method method : methods) {
                    HttpInvokerServiceFilter methodFilter = AnnotationUtils
                            .findAnnotation(method,
                                    HttpInvokerServiceFilter.class);
                    // 2-2-1只包含关系
                    if (methodFilter != null) {

                        // Example: methods a (INCLUDE), b (unannotated), c (EXCLUDE) give include
                        // {a}, other {b}, exclude {c}; because include is non-empty, b is added,
                        // giving {c, b}.
                        if (HttpInvokerServiceFilter.INCLUDE.equals(methodFilter.type())) {
                            includeMethods
                                    .add(buildMethodFullName(method, interfaceClass));
                        } else if (HttpInvokerServiceFilter.EXCLUDE.equals(methodFilter.type())) {
                            excludeMethods
                                    .add(buildMethodFullName(method, interfaceClass));
                        }
                    } else {
                        otherMethods
                                .add(buildMethodFullName(method, interfaceClass));
                    }
                }

                // 2-2-1-1.优先级include大，存在include时其余未注解的方法都不开放
                if (!includeMethods.isEmpty()) {
                    excludeMethods.addAll(otherMethods);
                }
            }
            // 2-2.接口定义HttpInvokerServiceFilter filter，那么整个接口要么都开放要么全部不开放
            else {
                // An interface-level INCLUDE leaves the set empty, so every method stays open and
                // method-level annotations are not read.
                if (HttpInvokerServiceFilter.EXCLUDE.equals(httpInvokerServiceFilter.type())) {
                    excludeMethods.add("**");
                }
            }
        } else {
            // 如果要过滤的方法包含的所有的方法,那么整个接口不开放
            if (methods.length == excludeMethods.size()) {
                excludeMethods.clear();
                excludeMethods.add("**");
            }
        }

        return excludeMethods;
    }

    /**
     * Produces names like "com.x.UserService.find(String,int)". A no-argument method has no
     * parentheses ("com.x.UserService.count"), so export patterns must follow this exact shape.
     */
    private String buildMethodFullName(Method method, Class<?> interfaceClass) {
        StringBuffer fullMethodName = new StringBuffer(interfaceClass.getName());
        String methodName = method.getName();
        fullMethodName.append(".").append(methodName);
        // 方法的参数
        Class<?>[] parameterTypes = method.getParameterTypes();
        if (parameterTypes.length > 0) {
            fullMethodName.append("(");
            boolean isFirst = true;
            for (Class<?> type : parameterTypes) {
                if (!isFirst) {
                    fullMethodName.append(",");
                }
                // Short names drop the package and keep array brackets and outer classes, e.g.
                // "String[]" or "Map.Entry".
                String typeName = ClassUtils.getShortClassName(type);
                fullMethodName.append(typeName);
                isFirst = false;
            }
            fullMethodName.append(")");
        }
        return fullMethodName.toString();
    }

    // 获取接口所有声明方法的全名称
    private String[] getMethodFullNames(Class<?> interfaceClass) {

        String[] methodFullNames = null;
        // getDeclaredMethods skips methods inherited from super-interfaces, so patterns can never
        // hide those, and the order of names is not specified.
        Method[] methods = interfaceClass.getDeclaredMethods();
        methodFullNames = new String[methods.length];

        int nameIndex = 0;
        for (Method method : methods) {
            methodFullNames[nameIndex++] = buildMethodFullName(method,
                    interfaceClass);
        }
        return methodFullNames;
    }

    /**
     * 解析<tt>export</tt>标签
     */
    protected void parseExportFilters(Element element,
                                      XmlReaderContext readerContext, ParserContext parserContext) {
        // Only direct children of the scan element are inspected; include and exclude must sit
        // directly inside export.
        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String localName = parserContext.getDelegate().getLocalName(
                        node);
                if (EXPORT_ELEMENT.equals(localName)) {
                    Element export = (Element) node;
                    NodeList exportList = export.getChildNodes();
                    for (int j = 0; j < exportList.getLength(); j++) {
                        Node filter = exportList.item(j);
                        if (filter != null
                                && filter.getNodeType() == Node.ELEMENT_NODE) {
                            Element filterElement = (Element) filter;
                            localName = parserContext.getDelegate()
                                    .getLocalName(filter);
                            try {
                                if (INCLUDE_ELEMENT.equals(localName)) {
                                    includeFilters.add(filterElement
                                            .getAttribute("expression"));
                                } else if (EXCLUDE_ELEMENT.equals(localName)) {
                                    excludeFilters.add(filterElement
                                            .getAttribute("expression"));
                                }
                            } catch (Exception ex) {
                                // A failure while reading a filter is reported through the reader
                                // context against the scan element, and the loop then moves on to
                                // the next filter.
                                readerContext.error(ex.getMessage(),
                                        readerContext.extractSource(element), ex.getCause());
                            }
                        }
                    }
                    // Stopping here means any later export elements are ignored.
                    return;
                }
            }
        }
    }
}
