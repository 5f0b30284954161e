package com.elverel.core.spring;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.annotation.ContextAnnotationAutowireCandidateResolver;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.stereotype.Component;

/**
 * Gives the beans that depend on a {@link UseDelayedInstantiationProxy} bean a proxy of it (see
 * {@link DelayedInstantiationHandler}) where they take it as one of its interfaces: the bean is looked up on
 * first use, so the dependency cycles that the annotations name close.
 */
@Component
public class DelayedInstantiationProxyRegistrar implements BeanFactoryPostProcessor {

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		final DefaultListableBeanFactory factory = (DefaultListableBeanFactory) beanFactory;
		factory.setAutowireCandidateResolver(new ContextAnnotationAutowireCandidateResolver() {
			@Override
			public Object getLazyResolutionProxyIfNecessary(DependencyDescriptor descriptor, String beanName) {
				final Object lazy = super.getLazyResolutionProxyIfNecessary(descriptor, beanName);
				return lazy != null ? lazy : delayedInstantiationProxy(factory, descriptor);
			}
		});
	}

	private static Object delayedInstantiationProxy(DefaultListableBeanFactory factory, DependencyDescriptor descriptor) {
		final Class<?> type = descriptor.getDependencyType();
		if (!type.isInterface()) {
			return null;
		}
		final String[] names = factory.getBeanNamesForType(type, true, false);
		if (names.length != 1) {
			return null;
		}
		final Class<?> beanClass = factory.getType(names[0], false);
		if (beanClass == null || !AnnotatedElementUtils.hasAnnotation(beanClass, UseDelayedInstantiationProxy.class)) {
			return null;
		}
		for (Class<?> implemented : beanClass.getInterfaces()) {
			if (type.isAssignableFrom(implemented)) {
				return new DelayedInstantiationHandler(factory, names[0], beanClass).createProxy();
			}
		}
		return null;
	}
}
