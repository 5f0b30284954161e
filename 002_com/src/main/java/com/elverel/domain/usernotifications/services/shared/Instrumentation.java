/*
 * Attaches custom attributes to the current New Relic transaction. build(name, source) starts a
 * Builder and checks both required values, and the with* methods set the optional ones.
 * configure() then sends each set value as a string attribute named "Unp" plus the key constant's
 * name, for example UnpTopic.
 */
package com.elverel.domain.usernotifications.services.shared;

import com.google.common.base.Preconditions;
import com.newrelic.api.agent.NewRelic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for instrumenting code for New Relic.
 * <p/>
 * Helps standardize metadata for custom events in NewRelic.
 */
public final class Instrumentation {

	private static final Logger LOGGER = LoggerFactory.getLogger(Instrumentation.class);


	/// ENUMS
	/////////////////////////////////////////////////////////////////////////////////////////////////

	public enum Source {

		Platform,

		Provider,

		Channel;

	}


	/////////////////////////////////////////////////////////////////////////////////////////////////

	private enum Key {

		Name,

		Source,

		Type,

		Generator,

		Topic,

		ScalingGroup,

		Count,

		Throwable;

		static final String PREFIX = "Unp";

		/**
		 * Reading PREFIX from an instance initializer is allowed only because it is a compile-time
		 * constant. An enum constant's toString gives its declared name, so Count becomes
		 * UnpCount.
		 */
		final String m_name = PREFIX + this.toString();

		String getName() {
			return m_name;
		}

	}


	/// BUILDER
	/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Build custom data for New Relic.
	 */
	public final static class Builder {

		private final String m_name;

		private final Source m_source;

		private String m_type;

		private String m_generator;

		private String m_topic;

		private String m_scalingGroup;

		/**
		 * Boxed so that an unset count stays null and is skipped, while an explicit 0 is still
		 * sent.
		 */
		private Integer m_count;

		private Throwable m_throwable;

		private Builder(String name, Source source) {
			// A null name or source throws NullPointerException with the given message.
			Preconditions.checkNotNull(name, "name not set");
			m_name = name;
			Preconditions.checkNotNull(source, "source not set");
			m_source = source;
		}

		public Builder withType(String type) {
			m_type = type;
			return this;
		}

		public Builder withGenerator(String generator) {
			m_generator = generator;
			return this;
		}

		public Builder withTopic(String topic) {
			m_topic = topic;
			return this;
		}

		public Builder withScalingGroup(String scalingGroup) {
			m_scalingGroup = scalingGroup;
			return this;
		}

		public Builder withCount(int count) {
			m_count = count;
			return this;
		}

		public Builder withThrowable(Throwable throwable) {
			m_throwable = throwable;
			return this;
		}

		private void addCustomParameter(Key key, Object data) {
			// Null values are skipped, so unset optional fields add no attribute. Other values are
			// sent through toString, so Source.Provider is sent as "Provider".
			if (data != null) {
				NewRelic.addCustomParameter(key.getName(), data.toString());
			}
		}

		/**
		 * Each call sends the values again to whatever transaction is current.
		 */
		public void configure() {
			addCustomParameter(Key.Name, m_name);
			addCustomParameter(Key.Source, m_source);
			addCustomParameter(Key.Type, m_type);
			addCustomParameter(Key.Generator, m_generator);
			addCustomParameter(Key.Topic, m_topic);
			addCustomParameter(Key.ScalingGroup, m_scalingGroup);
			addCustomParameter(Key.Count, m_count);
			if (m_throwable != null) {
				// Only the exception's simple class name is sent, not its message or stack trace.
				NewRelic.addCustomParameter(Key.Throwable.getName(), m_throwable.getClass().getSimpleName());
			}
		}
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Build custom data for instrumentation to include in New Relic.
	 *
	 * @param source event source
	 * @param name   event name
	 * @return data builder
	 */
	public static Builder build(String name, Source source) {
		return new Builder(name, source);
	}

}
