/*
 * Extends Spring's classpath scanner so that it returns named candidate holders and leaves
 * registration to the caller. The include filter installed by registerDefaultFilters asks
 * isDefaultCandidate, which subclasses override to narrow the match. isCandidateComponent then
 * drops only non-independent types.
 */
package org.springframework.service.annotation;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanNameGenerator;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.TypeFilter;

/**
 * Scans the packages for every class, interfaces and abstract classes included, and returns a
 * holder per candidate without registering any: the parser decides what becomes a bean.
 */
public class ExtClassPathServiceBeanDefinitionScanner extends ClassPathBeanDefinitionScanner {

    /**
     * Kept here because doScan names candidates itself; the setter below keeps it equal to the
     * base class's generator.
     */
    private BeanNameGenerator beanNameGenerator = new AnnotationBeanNameGenerator();

    public ExtClassPathServiceBeanDefinitionScanner(BeanDefinitionRegistry registry, boolean useDefaultFilters) {
        super(registry, useDefaultFilters);
    }

    @Override
    protected void registerDefaultFilters() {
        addIncludeFilter(new TypeFilter() {
            @Override
            public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException {
                return isDefaultCandidate(metadataReader.getClassMetadata());
            }
        });
    }

    /**
     * 默认过滤:包中所有的类
     */
    protected boolean isDefaultCandidate(ClassMetadata classMetadata) {
        return true;
    }

    @Override
    public void setBeanNameGenerator(BeanNameGenerator beanNameGenerator) {
        super.setBeanNameGenerator(beanNameGenerator);
        // A null generator falls back to the annotation-based one, so doScan never names through
        // null.
        this.beanNameGenerator = beanNameGenerator != null ? beanNameGenerator : new AnnotationBeanNameGenerator();
    }

    /**
     * Names each candidate as component-scan would (the @Component/@Service value, else the
     * decapitalised class name) and registers nothing.
     */
    @Override
    protected Set<BeanDefinitionHolder> doScan(String... basePackages) {
        // A LinkedHashSet keeps the scan order, package by package.
        Set<BeanDefinitionHolder> beanDefinitions = new LinkedHashSet<BeanDefinitionHolder>();
        for (String basePackage : basePackages) {
            for (BeanDefinition candidate : findCandidateComponents(basePackage)) {
                // Names as component-scan would: a GreeterImpl class without a value becomes
                // greeterImpl.
                String beanName = beanNameGenerator.generateBeanName(candidate, getRegistry());
                beanDefinitions.add(new BeanDefinitionHolder(candidate, beanName));
            }
        }
        return beanDefinitions;
    }

    @Override
    protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
        // Interfaces and abstract classes pass here where Spring's default would reject them; a
        // non-static inner class is still skipped.
        return beanDefinition.getMetadata().isIndependent();
    }
}
