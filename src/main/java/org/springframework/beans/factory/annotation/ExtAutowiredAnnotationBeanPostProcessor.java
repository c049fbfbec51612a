package org.springframework.beans.factory.annotation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.MethodParameter;
import org.springframework.service.annotation.ExtClientScanBeanDefUtils;

/**
 * Spring's @Autowired/@Value injection, except that an injection point whose type and declaring
 * class ExtClientScanBeanDefUtils.canCallRemote accepts receives the remote client bean
 * "&lt;name&gt;.client" registered by client-register.
 */
public class ExtAutowiredAnnotationBeanPostProcessor extends AutowiredAnnotationBeanPostProcessor
{
	private static final String CLIENT_SUFFIX = ".client";

	@Override
	public void setBeanFactory(BeanFactory beanFactory)
	{
		super.setBeanFactory(beanFactory);
		if(beanFactory instanceof DefaultListableBeanFactory)
		{
			((DefaultListableBeanFactory) beanFactory).setAutowireCandidateResolver(new RemoteClientCandidateResolver());
		}
	}

	/**
	 * The client bean name for a remote injection point, named as ExtClientScanBeanDefUtils
	 * recorded it, or null when the point is served locally.
	 */
	private static String getRemoteClientName(DependencyDescriptor descriptor)
	{
		Field field = descriptor.getField();
		Class<?> type = descriptor.getDependencyType();
		String name = null;
		Class<?> declaringClass = null;
		if(field != null)
		{
			declaringClass = field.getDeclaringClass();
			name = ExtClientScanBeanDefUtils.findAutowiredAnnotationValue(field);
		} else
		{
			MethodParameter methodParameter = descriptor.getMethodParameter();
			Method method = methodParameter.getMethod();
			if(method == null)
			{
				return null;
			}
			declaringClass = method.getDeclaringClass();
			if(method.getParameterTypes().length == 1)
			{
				name = ExtClientScanBeanDefUtils.findAutowiredAnnotationValue(method);
			}
			if(name == null)
			{
				// a fresh parameter, without name discovery, as the utils read it
				name = ExtClientScanBeanDefUtils.getMethodBeanNameDef(new MethodParameter(method, methodParameter.getParameterIndex()));
			}
		}
		if(!ExtClientScanBeanDefUtils.canCallRemote(declaringClass.getName(), type))
		{
			return null;
		}
		return (name != null ? name : type.getName()) + CLIENT_SUFFIX;
	}

	/**
	 * For a remote point only its client bean is a candidate; every other point is resolved as
	 * Spring's qualifier resolver does.
	 */
	private static class RemoteClientCandidateResolver extends QualifierAnnotationAutowireCandidateResolver
	{
		@Override
		public boolean isAutowireCandidate(BeanDefinitionHolder bdHolder, DependencyDescriptor descriptor)
		{
			String clientName = getRemoteClientName(descriptor);
			if(clientName != null)
			{
				return clientName.equals(bdHolder.getBeanName());
			}
			return super.isAutowireCandidate(bdHolder, descriptor);
		}
	}
}
