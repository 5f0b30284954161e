/*
 * Keeps one Metric for each type and name in a static map, creating it and publishing it to the
 * platform MBean server on first use. meter and sample both end in record and differ only in the
 * type part of the key, so a meter and a sample both named x are two separate metrics. Each metric
 * tracks count, total, minimum, maximum and last value.
 */
package com.elverel.instrumentation;

import java.lang.management.ManagementFactory;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.LongAccumulator;
import java.util.concurrent.atomic.LongAdder;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named application metrics: meters (counts of events) and samples (distributions of measured
 * values), published over JMX in the {@code com.elverel.metrics} domain.
 */
public final class Instrumentation {
	public static final String JMX_DOMAIN = "com.elverel.metrics";

	private static final Logger s_logger = LoggerFactory.getLogger(Instrumentation.class);
	private static final ConcurrentMap<String, Metric> s_metrics = new ConcurrentHashMap<>();

	private Instrumentation() {
	}

	/** Counts one event. */
	public static void meter(String name) {
		meter(name, 1L);
	}

	/** Counts {@code count} events. */
	public static void meter(String name, long count) {
		metric(name, "Meter").record(count);
	}

	/** Records one measured value. */
	public static void sample(String name, long value) {
		metric(name, "Sample").record(value);
	}

	private static Metric metric(String name, String type) {
		// The plain get is a fast path for metrics that already exist, and a key looks like
		// "Meter:logins".
		Metric metric = s_metrics.get(type + ":" + name);
		if (metric != null) {
			return metric;
		}
		// Registration runs inside computeIfAbsent, so it happens at most once per key even when
		// threads race on first use.
		return s_metrics.computeIfAbsent(type + ":" + name, k -> register(new Metric(name), type));
	}

	private static Metric register(Metric metric, String type) {
		try {
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			ObjectName objectName = new ObjectName(JMX_DOMAIN + ":type=" + type + ",name=" + ObjectName.quote(metric.getName()));
			// If the name is already registered, the existing MBean is kept and this metric still
			// counts but is not published.
			if (!server.isRegistered(objectName)) {
				server.registerMBean(metric, objectName);
			}
		} catch (JMException e) {
			s_logger.warn("Could not publish metric {} over JMX", metric.getName(), e);
		}
		// The metric is returned even when publishing failed, so recording never fails because of
		// JMX.
		return metric;
	}

	/** JMX view of one metric. */
	public interface MetricMBean {
		String getName();

		long getCount();

		long getTotal();

		long getMin();

		long getMax();

		long getLast();
	}

	static final class Metric implements MetricMBean {
		private final String m_name;
		private final LongAdder m_count = new LongAdder();
		private final LongAdder m_total = new LongAdder();
		/**
		 * The extremes start at Long.MAX_VALUE and Long.MIN_VALUE, which is why getMin and getMax
		 * report 0 until the first record.
		 */
		private final LongAccumulator m_min = new LongAccumulator(Math::min, Long.MAX_VALUE);
		private final LongAccumulator m_max = new LongAccumulator(Math::max, Long.MIN_VALUE);
		private volatile long m_last;

		Metric(String name) {
			m_name = name;
		}

		/**
		 * The five updates are not atomic as a group, so a concurrent reader can see the new count
		 * before the new total.
		 */
		void record(long value) {
			m_count.increment();
			m_total.add(value);
			m_min.accumulate(value);
			m_max.accumulate(value);
			m_last = value;
		}

		@Override
		public String getName() {
			return m_name;
		}

		@Override
		public long getCount() {
			return m_count.sum();
		}

		@Override
		public long getTotal() {
			return m_total.sum();
		}

		@Override
		public long getMin() {
			return m_count.sum() == 0 ? 0 : m_min.get();
		}

		@Override
		public long getMax() {
			return m_count.sum() == 0 ? 0 : m_max.get();
		}

		@Override
		public long getLast() {
			return m_last;
		}
	}
}
