package org.springframework.service.annotation;

import java.io.IOException;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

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
    protected void registerDefaultFilters() {
        addIncludeFilter(new TypeFilter() {
            @Override
            public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
                return metadataReader.getClassMetadata().isInterface();
            }
        });
    }
}
