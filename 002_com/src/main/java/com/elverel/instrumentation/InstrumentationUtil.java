/*
 * Keeps a static registry from instrumented name to its metrics MBean, where the first
 * registration of a name wins and is published in the instrumentation domain of the platform MBean
 * server. It also builds the default metric name from a method signature.
 */
package com.elverel.instrumentation;

import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.aspectj.lang.Signature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the instrumented methods' metrics by name and publishes them over JMX.
 */
public final class InstrumentationUtil {
	public static final String JMX_DOMAIN = "com.elverel.instrumentation";

	private static final Logger s_logger = LoggerFactory.getLogger(InstrumentationUtil.class);
	private static final Map<String, InstrumentedMethodMBean> s_methods = new ConcurrentHashMap<>();

	private InstrumentationUtil() {
	}

	/**
	 * @return the metrics published under the given instrumented name, or null if there are none
	 */
	public static InstrumentedMethodMBean getMethodMBean(String instrumentedName) {
		return s_methods.get(instrumentedName);
	}

	static void registerMethodMBean(InstrumentedMethodMBean method) {
		String name = method.getInstrumentedName();
		// When another method already holds this name, the later one is neither stored nor
		// published, so getMethodMBean and JMX show only the first method's metrics.
		if (s_methods.putIfAbsent(name, method) != null) {
			return;
		}
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = new ObjectName(JMX_DOMAIN, "name", ObjectName.quote(name));
			// An MBean already registered under the name is left in place, and JMX failures are
			// only logged, so the metrics stay in the map either way.
			if (!server.isRegistered(objectName)) {
				server.registerMBean(method, objectName);
			}
		} catch (JMException e) {
			s_logger.warn("Could not publish the metrics of {} over JMX", name, e);
		}
	}

	static String defaultName(Signature signature) {
		// The name joins the simple class name and the method name, so listViews on
		// WorkbookContentGrpcService gives "WorkbookContentGrpcService.listViews".
		return signature.getDeclaringType().getSimpleName() + "." + signature.getName();
	}
}
