/*
 * Carries the settings for a new background job and is filled only through the nested Builder,
 * because the outer constructor is private and there are no setters. The Builder starts from a job
 * type and takes that type's default priority. Optional with-calls then overwrite single fields,
 * and build() copies every builder field into a fresh instance with its own copy of the argument
 * list. One builder can produce several instances, and calls made after build() do not reach
 * instances already built.
 */
package com.elverel.domain.backgroundjobs;

import com.google.common.base.Preconditions;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Value object for specifying relevant parameters for a new background job.
 */
public final class BackgroundJobParams {

	private BackgroundJobType m_jobType;
	private String m_title;
	private String m_subtitle;
	private Integer m_priority;
	private Integer m_siteId;
	/**
	 * Null when withArgs was never called or was only called with a null array; otherwise a list
	 * separate from the builder's.
	 */
	private List<Object> m_args;
	private Integer m_serialCollectionId;
	private Integer m_correlationId;
	private Integer m_taskId;
	private Integer m_creatorId;
	private String m_languageCode;
	private String m_localeCode;
	private boolean m_runNow;

	private BackgroundJobParams() {
	}

	public BackgroundJobType getJobType() {
		return m_jobType;
	}

	public String getTitle() {
		return m_title;
	}

	public String getSubtitle() {
		return m_subtitle;
	}

	/**
	 * Hands back the stored list itself, not a copy, and it may be null.
	 */
	public List<Object> getArgs() {
		return m_args;
	}

	public Integer getPriority() {
		return m_priority;
	}

	public Integer getSerialCollectionId() {
		return m_serialCollectionId;
	}

	public Integer getCorrelationId() {
		return m_correlationId;
	}

	public Integer getSiteId() {
		return m_siteId;
	}

	public Integer getTaskId() {
		return m_taskId;
	}

	public Integer getCreatorId() {
		return m_creatorId;
	}


	public String getLanguageCode() {
		return m_languageCode;
	}

	public String getLocaleCode() {
		return m_localeCode;
	}

	/**
	 * Run Now
	 *
	 * @return m_runNow
	 */
	public boolean isRunNow() {
		return m_runNow;
	}

	/**
	 * Builder to aid in the construction of the background job parameters.
	 */
	public static class Builder {

		private BackgroundJobType m_jobType;
		private String m_title;
		private String m_subtitle;
		private Integer m_priority;
		private Integer m_siteId;
		private List<Object> m_args;
		private Integer m_correlationId;
		private Integer m_creatorId;
		private Integer m_serialCollectionId;
		private Integer m_taskId;
		private String m_languageCode;
		private String m_localeCode;
		private boolean m_runNow;

		/**
		 * Creates a new builder
		 *
		 * @param jobType - The background job type (cannot be null)
		 */
		public Builder(BackgroundJobType jobType) {
			// Guava throws NullPointerException with this message here, before the default
			// priority lookup below would dereference a null type.
			Preconditions.checkNotNull(jobType, "jobType can't be null");
			m_jobType = jobType;
			// Every built instance gets a priority even without withPriority, which only overrides
			// this default.
			m_priority = jobType.getDefaultPriority();
		}

		public Builder withTitle(String title) {
			m_title = title;
			return this;
		}

		public Builder withSubtitle(String subtitle) {
			m_subtitle = subtitle;
			return this;
		}

		public Builder withPriority(int priority) {
			// Accepts BG_HIGHEST_PRIORITY through BG_LOWEST_PRIORITY inclusive; any other value
			// throws IllegalArgumentException and leaves the earlier priority in place.
			Preconditions.checkArgument(
					priority >= JobConstants.BG_HIGHEST_PRIORITY & priority <= JobConstants.BG_LOWEST_PRIORITY,
					"Invalid priority: " + priority);

			m_priority = priority;
			return this;
		}

		/**
		 * Takes a primitive, so once set the site id cannot be put back to null; withCreatorId and
		 * withCorrelationId take Integer and can.
		 */
		public Builder withSiteId(int siteId) {
			m_siteId = siteId;
			return this;
		}

		public Builder withArgs(Object... args) {
			// A null array leaves earlier arguments untouched rather than clearing them;
			// withArgs() with no values gives an empty list, and withArgs((Object) null) gives a
			// one-element list holding null.
			if (args != null) {
				// Copied into a LinkedList because Arrays.asList returns a fixed-size list that
				// writes through to the caller's array.
				m_args = new LinkedList<Object>(Arrays.asList(args));
			}
			return this;
		}

		public Builder withCreatorId(Integer creatorId) {
			m_creatorId = creatorId;
			return this;
		}

		public Builder withSerialCollectionId(int serialCollectionId) {
			m_serialCollectionId = serialCollectionId;
			return this;
		}


		public Builder withCorrelationId(Integer correlationId) {
			m_correlationId = correlationId;
			return this;
		}

		public Builder withTaskId(Integer taskId) {
			m_taskId = taskId;
			return this;
		}

		public Builder withLanguageCode(String languageCode) {
			m_languageCode = languageCode;
			return this;
		}

		public Builder withLocaleCode(String localeCode) {
			m_localeCode = localeCode;
			return this;
		}

		public Builder withRunNow(boolean runNow) {
			m_runNow = runNow;
			return this;
		}

		public BackgroundJobParams build() {
			BackgroundJobParams params = new BackgroundJobParams();
			params.m_jobType = m_jobType;
			params.m_title = m_title;
			params.m_subtitle = m_subtitle;
			params.m_priority = m_priority;
			params.m_siteId = m_siteId;
			// Copied again so each built instance owns its list and later withArgs calls on this
			// builder do not change it.
			params.m_args = (m_args == null) ? null : new LinkedList<Object>(m_args);
			params.m_creatorId = m_creatorId;
			params.m_serialCollectionId = m_serialCollectionId;
			params.m_correlationId = m_correlationId;
			params.m_taskId = m_taskId;
			params.m_languageCode = m_languageCode;
			params.m_localeCode = m_localeCode;
			params.m_runNow = m_runNow;
			return params;
		}
	}

	public static Builder builder(BackgroundJobType jobType) {
		return new Builder(jobType);
	}
}
