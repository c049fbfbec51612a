package org.springframework.service.annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.type.ClassMetadata;

/**
 * Scans the packages for independent interfaces, the candidate client interfaces; an interface is
 * not a bean, so nothing is registered.
 */
public class ExtClassPathInterfaceDefinitionScanner extends ExtClassPathServiceBeanDefinitionScanner {

    public ExtClassPathInterfaceDefinitionScanner(BeanDefinitionRegistry registry, boolean useDefaultFilters) {
        super(registry, useDefaultFilters);
    }

    /**
     * 默认过滤:包中所有的接口
     */
    @Override
    protected boolean isDefaultCandidate(ClassMetadata classMetadata) {
        return classMetadata.isInterface();
    }
}
