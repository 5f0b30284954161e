package com.elverel.instrumentation;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Records the invocations of {@link Instrumented} methods: one {@link InstrumentedMethod} per
 * method, or per distinct key when the metric name refers to parameters ({@code "x.{id}"}).
 * Woven classes reach the singleton through {@link #aspectOf()}.
 */
@Aspect
public class InstrumentationAspect {
	private static final InstrumentationAspect s_instance = new InstrumentationAspect();

	private final ConcurrentMap<Method, IMethodMetrics> m_metrics = new ConcurrentHashMap<>();

	public static InstrumentationAspect aspectOf() {
		return s_instance;
	}

	public static boolean hasAspect() {
		return true;
	}

	/**
	 * Declares no checked exception, as the woven callers expect: whatever the method throws,
	 * checked or not, passes through unchanged.
	 */
	@Around(value = "execution(* *(..)) && @annotation(instrumented)", argNames = "joinPoint,instrumented")
	public Object aroundAnnotatedMethod(ProceedingJoinPoint joinPoint, Instrumented instrumented) {
		try {
			if (instrumented == null || !(joinPoint.getSignature() instanceof MethodSignature)) {
				return joinPoint.proceed();
			}
			MethodSignature signature = (MethodSignature) joinPoint.getSignature();
			IMethodMetrics metrics = m_metrics.get(signature.getMethod());
			if (metrics == null) {
				metrics = m_metrics.computeIfAbsent(signature.getMethod(), m -> createMetrics(signature, instrumented));
			}
			return metrics.instrumentInvocation(joinPoint);
		} catch (Throwable t) {
			throw InstrumentationAspect.<RuntimeException>sneakyThrow(t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> T sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

	private static IMethodMetrics createMetrics(MethodSignature signature, Instrumented instrumented) {
		String name = instrumented.value();
		if (name.indexOf('{') >= 0) {
			return new ParameterizedInstrumentedMethod(signature, name, instrumented.ignoredExceptionsFilter());
		}
		try {
			IMethodMetrics metrics = new InstrumentedMethod(signature, name, instrumented.ignoredExceptionsFilter());
			metrics.registerJmx();
			return metrics;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot instrument " + signature, e);
		}
	}
}
