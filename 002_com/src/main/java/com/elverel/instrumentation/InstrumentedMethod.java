/*
 * Wraps each invocation of one instrumented method, timing it with nanoTime and rethrowing any
 * throwable unchanged. Every call is counted in finally, and a thrown exception is counted unless
 * the configured filter accepts it. Lifetime counts use LongAdder, while the per-minute counts are
 * AtomicLongs that only flushCounter resets, so their window lasts until whoever reads them
 * flushes them.
 */
package com.elverel.instrumentation;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Predicate;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Metrics of one instrumented method (or of one key of a parameterized one): invocation and
 * failure counts, in total and since they were last reported, and latency.
 */
final class InstrumentedMethod implements IMethodMetrics, InstrumentedMethodMBean {
	static final String INVOCATIONS_IN_ONE_MINUTE = "InvocationCountInOneMinute";
	static final String EXCEPTIONS_IN_ONE_MINUTE = "ExceptionCountInOneMinute";

	private final String m_name;
	private final Predicate<Throwable> m_ignoredExceptions;

	private final LongAdder m_invocations = new LongAdder();
	private final LongAdder m_exceptions = new LongAdder();
	private final AtomicLong m_invocationsInMinute = new AtomicLong();
	private final AtomicLong m_exceptionsInMinute = new AtomicLong();
	private final LongAdder m_totalLatencyNanos = new LongAdder();
	private final LongAccumulator m_maxLatencyNanos = new LongAccumulator(Math::max, 0);

	InstrumentedMethod(MethodSignature signature, String name,
			Class<? extends Predicate<Throwable>> ignoredExceptionsFilterClass)
		throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		// A null or empty name falls back to the class-and-method default.
		m_name = (name == null || name.isEmpty()) ? InstrumentationUtil.defaultName(signature) : name;
		// The filter class is created through its no-argument constructor, and a class without an
		// accessible one makes this constructor throw.
		m_ignoredExceptions = ignoredExceptionsFilterClass.getDeclaredConstructor().newInstance();
	}

	@Override
	public Object instrumentInvocation(ProceedingJoinPoint joinPoint) throws Throwable {
		long start = System.nanoTime();
		try {
			return joinPoint.proceed();
		} catch (Throwable t) {
			// With a filter that accepts the thrown exception, the call still counts as an
			// invocation with its latency, but not as a failure.
			if (!m_ignoredExceptions.test(t)) {
				m_exceptions.increment();
				m_exceptionsInMinute.incrementAndGet();
			}
			throw t;
		} finally {
			// Running in finally means failed calls add to the invocation counts and the latency
			// figures just like successful ones.
			long elapsed = System.nanoTime() - start;
			m_invocations.increment();
			m_invocationsInMinute.incrementAndGet();
			m_totalLatencyNanos.add(elapsed);
			m_maxLatencyNanos.accumulate(elapsed);
		}
	}

	@Override
	public void registerJmx() {
		InstrumentationUtil.registerMethodMBean(this);
	}

	@Override
	public String getInstrumentedName() {
		return m_name;
	}

	@Override
	public long getInvocationCount() {
		return m_invocations.sum();
	}

	@Override
	public long getInvocationCountInOneMinute() {
		return m_invocationsInMinute.get();
	}

	@Override
	public long getExceptionCount() {
		return m_exceptions.sum();
	}

	@Override
	public long getExceptionCountInOneMinute() {
		return m_exceptionsInMinute.get();
	}

	@Override
	public double getAverageLatencyMillis() {
		long count = m_invocations.sum();
		// The total is divided by the call count and converted to milliseconds, so 4 calls
		// totalling 10,000,000 ns give 2.5 ms, and zero calls give 0.0 instead of a division by
		// zero.
		return count == 0 ? 0.0 : m_totalLatencyNanos.sum() / (count * 1_000_000.0);
	}

	@Override
	public long getMaxLatencyMillis() {
		// Integer division truncates, so a maximum of 1,999,999 ns is reported as 1 ms.
		return m_maxLatencyNanos.get() / 1_000_000L;
	}

	@Override
	public void flushCounter(String counter) {
		// The counter must be one of the two name constants, and any other name throws
		// IllegalArgumentException without resetting anything.
		if (INVOCATIONS_IN_ONE_MINUTE.equals(counter)) {
			m_invocationsInMinute.set(0);
		} else if (EXCEPTIONS_IN_ONE_MINUTE.equals(counter)) {
			m_exceptionsInMinute.set(0);
		} else {
			throw new IllegalArgumentException("Unknown counter: " + counter);
		}
	}
}
