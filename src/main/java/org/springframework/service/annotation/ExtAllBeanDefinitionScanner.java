package org.springframework.service.annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * Scans the range packages for every class, so that their injection points can be read; nothing
 * is registered.
 */
public class ExtAllBeanDefinitionScanner extends ExtClassPathServiceBeanDefinitionScanner {

    public ExtAllBeanDefinitionScanner(BeanDefinitionRegistry registry, boolean useDefaultFilters) {
        super(registry, useDefaultFilters);
        if (!useDefaultFilters) {
            // 不使用默认过滤时,仍然包含所有的类
            registerDefaultFilters();
        }
    }
}
