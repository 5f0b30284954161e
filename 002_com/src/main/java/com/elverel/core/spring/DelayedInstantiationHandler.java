package com.elverel.core.spring;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.springframework.beans.factory.BeanFactory;

/**
 * Behind a proxy for a {@link UseDelayedInstantiationProxy} bean: looks the bean up in the bean
 * factory on the first call and passes every call on to it.
 */
public class DelayedInstantiationHandler implements InvocationHandler {
	private final BeanFactory m_beanFactory;
	private final String m_beanName;
	private final Class<?> m_beanClass;
	private volatile Object m_bean;

	public DelayedInstantiationHandler(BeanFactory beanFactory, String beanName, Class<?> beanClass) {
		m_beanFactory = beanFactory;
		m_beanName = beanName;
		m_beanClass = beanClass;
	}

	/** @return a proxy of the bean that implements all of the bean class's interfaces */
	public Object createProxy() {
		return Proxy.newProxyInstance(m_beanClass.getClassLoader(), m_beanClass.getInterfaces(), this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object bean = m_bean;
		if (bean == null) {
			synchronized (this) {
				if (m_bean == null) {
					m_bean = m_beanFactory.getBean(m_beanName);
				}
				bean = m_bean;
			}
		}
		try {
			return method.invoke(bean, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** @return the class of the bean behind a delayed-instantiation proxy, or null for any other object */
	public static Class<?> getUnderlyingBeanClass(Object proxy) {
		if (proxy != null && Proxy.isProxyClass(proxy.getClass())) {
			InvocationHandler handler = Proxy.getInvocationHandler(proxy);
			if (handler instanceof DelayedInstantiationHandler) {
				return ((DelayedInstantiationHandler) handler).m_beanClass;
			}
		}
		return null;
	}
}
