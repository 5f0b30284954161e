/*
 * Replaces the bean factory's autowire candidate resolver so that interface-typed injection points
 * can receive lazy proxies of beans whose class carries UseDelayedInstantiationProxy. This applies
 * only where Spring's own lazy resolution gives nothing. A single interface dependency gets a
 * proxy only when exactly one bean of that type exists. A List or Collection dependency is built
 * as a list mixing proxies with real beans, and it is used only if at least one element is a
 * proxy. In every other case null is returned and Spring resolves the dependency as usual.
 */
package com.elverel.core.spring;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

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
 * first use, so the dependency cycles that the annotations name close. A list of such beans (the observers)
 * holds proxies of the annotated ones.
 */
@Component
public class DelayedInstantiationProxyRegistrar implements BeanFactoryPostProcessor {

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) {
		// The cast requires a DefaultListableBeanFactory; any other factory fails here with
		// ClassCastException.
		final DefaultListableBeanFactory factory = (DefaultListableBeanFactory) beanFactory;
		factory.setAutowireCandidateResolver(new ContextAnnotationAutowireCandidateResolver() {
			@Override
			public Object getLazyResolutionProxyIfNecessary(DependencyDescriptor descriptor, String beanName) {
				// Spring's own lazy proxies, such as those for @Lazy, take precedence. The delayed
				// proxy is tried only when that gives null.
				final Object lazy = super.getLazyResolutionProxyIfNecessary(descriptor, beanName);
				return lazy != null ? lazy : delayedInstantiationProxy(factory, descriptor);
			}
		});
	}

	private static Object delayedInstantiationProxy(DefaultListableBeanFactory factory, DependencyDescriptor descriptor) {
		final Class<?> type = descriptor.getDependencyType();
		// The types are compared exactly, so a Set or ArrayList injection point is left to Spring.
		if (type == List.class || type == Collection.class) {
			return delayedInstantiationList(factory, descriptor);
		}
		// JDK proxies can only implement interfaces, so class-typed dependencies get no proxy.
		if (!type.isInterface()) {
			return null;
		}
		// With allowEagerInit false, listing the names does not initialize beans just to learn
		// their type. When two or more beans match, null leaves the choice to Spring's usual
		// qualifier and primary rules.
		final String[] names = factory.getBeanNamesForType(type, true, false);
		return names.length == 1 ? proxyIfDelayed(factory, names[0], type) : null;
	}

	private static Object delayedInstantiationList(DefaultListableBeanFactory factory, DependencyDescriptor descriptor) {
		// The element type comes from the generic parameter. A raw List gives null, and the
		// collection is then left to Spring.
		final Class<?> elementType = descriptor.getResolvableType().asCollection().resolveGeneric();
		if (elementType == null || !elementType.isInterface()) {
			return null;
		}
		final DependencyDescriptor element = new DependencyDescriptor(descriptor);
		// The descriptor is nested one level so that isAutowireCandidate applies qualifiers to
		// each element rather than to the collection.
		element.increaseNestingLevel();
		final List<Object> beans = new ArrayList<>();
		boolean delayed = false;
		for (String name : factory.getBeanNamesForType(elementType, true, false)) {
			if (factory.isAutowireCandidate(name, element)) {
				final Object proxy = proxyIfDelayed(factory, name, elementType);
				delayed |= proxy != null;
				// Beans without the annotation are fetched and created right away with getBean.
				beans.add(proxy != null ? proxy : factory.getBean(name));
			}
		}
		// When no element needed a proxy, null lets Spring build the collection itself.
		return delayed ? beans : null;
	}

	private static Object proxyIfDelayed(DefaultListableBeanFactory factory, String name, Class<?> type) {
		// With allowFactoryBeanInit false, the type lookup does not create FactoryBeans. An
		// unknown type gives null, and then no proxy.
		final Class<?> beanClass = factory.getType(name, false);
		if (beanClass == null || !AnnotatedElementUtils.hasAnnotation(beanClass, UseDelayedInstantiationProxy.class)) {
			return null;
		}
		// Only the bean class's own interfaces are checked, the same set the proxy implements. The
		// proxy is made only if one of them fits the injection point's type. Interfaces the class
		// inherits from a superclass are not considered.
		for (Class<?> implemented : beanClass.getInterfaces()) {
			if (type.isAssignableFrom(implemented)) {
				return new DelayedInstantiationHandler(factory, name, beanClass).createProxy();
			}
		}
		return null;
	}
}
