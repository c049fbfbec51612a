/*
 * Bean-definition post-processor that scans the packages named in interfaces for independent
 * interfaces carrying the HttpClient annotation and re-registers each as an HttpClientFactoryBean,
 * so injecting such an interface yields a proxy. The same instance then serves every proxy at call
 * time as the holder of the URL mapper list and of the default processor, interceptor and URL
 * resolver. Spring sets the application context and runs afterPropertiesSet before
 * postProcessBeanDefinitionRegistry, so the required properties are checked before scanning.
 */
package org.springframework.httpclient;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.ClassPathBeanDefinitionScanner;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.httpclient.annotation.HttpClient;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class HttpClientScannerConfigurer implements BeanDefinitionRegistryPostProcessor, InitializingBean, ApplicationContextAware, BeanNameAware
{

	/**
	 * Searched in list order by the proxy; the first mapper whose expression matches a method's
	 * signature is used.
	 */
	private List<HttpClientURLMapper> urlMappers = new ArrayList<HttpClientURLMapper>(5);
	/**
	 * Package list separated by commas, semicolons or whitespace, e.g. "a.b.client, c.d.api".
	 */
	private String interfaces = null;

	private ApplicationContext applicationContext;
	/**
	 * Only types with this annotation are picked up; no setter changes it, so HttpClient applies.
	 */
	private Class<? extends Annotation> annotationClass = HttpClient.class;

	/**
	 * Used only when a matched mapper has no interceptors of its own.
	 */
	private IHttpClientInterceptor defHttpClientInterceptor;
	private IHttpClientProcessor defHttpClientProcessor;
	private IHandlerURLResolver defHandlerURLResolver;

	public List<HttpClientURLMapper> getHttpClientURLMappers()
	{
		return urlMappers;
	}

	public void setHttpClientURLMappers(List<HttpClientURLMapper> urlMappers)
	{
		this.urlMappers = urlMappers;
	}

	public void setInterfaces(String interfaces)
	{
		this.interfaces = interfaces;
	}

	public IHttpClientInterceptor getDefHttpClientInterceptor()
	{
		return defHttpClientInterceptor;
	}

	public void setDefHttpClientInterceptor(IHttpClientInterceptor defHttpClientInterceptor)
	{
		this.defHttpClientInterceptor = defHttpClientInterceptor;
	}

	public IHttpClientProcessor getDefHttpClientProcessor()
	{
		return defHttpClientProcessor;
	}

	public void setDefHttpClientProcessor(IHttpClientProcessor defHttpClientProcessor)
	{
		this.defHttpClientProcessor = defHttpClientProcessor;
	}

	public IHandlerURLResolver getDefHandlerURLResolver()
	{
		return defHandlerURLResolver;
	}

	public void setDefHandlerURLResolver(IHandlerURLResolver defHandlerURLResolver)
	{
		this.defHandlerURLResolver = defHandlerURLResolver;
	}

	@Override
	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException
	{
		Scanner scanner = new Scanner(registry);
		scanner.setResourceLoader(this.applicationContext);
		// The context is the resource loader, so package resources resolve through its class path.
		scanner.scan(StringUtils.tokenizeToStringArray(this.interfaces, ConfigurableApplicationContext.CONFIG_LOCATION_DELIMITERS));
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException
	{
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		Assert.notNull(this.interfaces, "Property 'interfaces' is required");
		// An empty list passes this check, but then every proxy call fails with no matching
		// mapper.
		Assert.notNull(this.urlMappers, "Property 'urlMappers' is required");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
	{
		this.applicationContext = applicationContext;

	}

	@Override
	public void setBeanName(String name)
	{

	}

	private final class Scanner extends ClassPathBeanDefinitionScanner
	{

		public Scanner(BeanDefinitionRegistry registry)
		{
			super(registry);
		}

		@Override
		protected void registerDefaultFilters()
		{
			// Replaces Spring's default component filters, so ordinary component annotations are
			// not included.
			this.addIncludeFilter(new AnnotationTypeFilter(annotationClass));
			// 排除package-info
			this.addExcludeFilter(new TypeFilter()
			{
				@Override
				public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory) throws IOException
				{
					String className = metadataReader.getClassMetadata().getClassName();
					// Any class whose name ends in package-info is excluded even if it carries the
					// annotation.
					return className.endsWith("package-info");
				}
			});
		}

		@Override
		protected Set<BeanDefinitionHolder> doScan(String... basePackages)
		{
			// super.doScan has already registered these definitions; they are changed in place
			// below, so the registry ends up with the factory-bean class.
			Set<BeanDefinitionHolder> beanDefinitions = super.doScan(basePackages);

			if (!beanDefinitions.isEmpty())
			{
				for (BeanDefinitionHolder holder : beanDefinitions)
				{
					// The scanner produces ScannedGenericBeanDefinition, a GenericBeanDefinition
					// subclass, so this cast holds.
					GenericBeanDefinition definition = (GenericBeanDefinition) holder.getBeanDefinition();
					if (logger.isDebugEnabled())
					{
						logger.debug("Creating HttpClientFactoryBean with name '" + holder.getBeanName() + "' and '" + definition.getBeanClassName()
								+ "' httpClientInterface");
					}
					// the HttpClient interface is the original class of the bean
					// but, the actual class of the bean is HttpClientFactoryBean
					String hcInterface = definition.getBeanClassName();
					// The interface goes in as its class name; Spring converts the String to a
					// Class when it sets the property.
					definition.getPropertyValues().add("httpClientInterface", hcInterface);
					// Each factory bean gets this very instance rather than a bean reference, so
					// all proxies share its mapper list and defaults.
					definition.getPropertyValues().add("configurer", HttpClientScannerConfigurer.this);
					definition.setBeanClass(HttpClientFactoryBean.class);
				}
			} else
			{
				// An empty scan only logs; startup continues with no proxies registered.
				logger.warn("No HttpClient Interface was found in '" + HttpClientScannerConfigurer.this.interfaces
						+ "' package. Please check your configuration.");
			}
			return beanDefinitions;
		}

		@Override
		protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition)
		{
			// Spring's default rejects interfaces; this accepts only independent interfaces
			// (top-level or static nested), so concrete and abstract classes are skipped.
			if (beanDefinition.getMetadata().isInterface() && beanDefinition.getMetadata().isIndependent())
			{
				return true;
			}
			return false;
		}

		@Override
		protected boolean checkCandidate(String beanName, BeanDefinition beanDefinition) throws IllegalStateException
		{
			// Spring returns false for an existing compatible definition under the same name and
			// throws on a conflicting one; here the false case only logs and skips registration.
			if (super.checkCandidate(beanName, beanDefinition))
			{
				return true;
			} else
			{
				logger.warn("Skipping HttpClientFactoryBean with name '" + beanName + "' and '" + beanDefinition.getBeanClassName() + "' httpClientInterface"
						+ ". Bean already defined with the same name!");
				return false;
			}
		}
	}
}
