/*
 * Event record for a change to one metric, built through the nested builder. build passes the
 * general content fields, tagged ContentType.METRIC, to ContentChangeMetadata. The metric, site
 * LUID and metric-specific event type are kept in this class.
 */
package com.elverel.domain.content.metrics.metadata;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.metrics.IMetric;
import com.elverel.domain.observers.ContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Date;

/**
 * Basic implementation of IMetricChangeMetadata
 *
 */
public final class MetricChangeMetadata extends ContentChangeMetadata implements IMetricChangeMetadata {

	private String m_siteLuid;
	private MetricLifeCycleEventType m_changeEventType;
	private IMetric m_metric;
	
	/**
	 * Every setter returns the builder for chaining, so calls can be made in any order before
	 * build.
	 */
	public static class MetricChangeMetadataBuilder {
		
		private IContentChangeMetadata.ContentLifeCycleEventType m_contentEventType;
		private IMetric m_metric;
		private IAuthenticatedUser m_user;
		private String m_siteLuid;
		private Date m_changeDateTime;
		private MetricLifeCycleEventType m_changeEventType;

		public MetricChangeMetadataBuilder setContentEventType(final IContentChangeMetadata.ContentLifeCycleEventType contentEventType) {
			m_contentEventType = contentEventType;
			return this;
		}

		public MetricChangeMetadataBuilder setMetric(final IMetric metric) {
			m_metric = metric;
			return this;
		}

		public MetricChangeMetadataBuilder setUser(final IAuthenticatedUser user) {
			m_user = user;
			return this;
		}

		public MetricChangeMetadataBuilder setSiteLuid(final String siteLuid) {
			m_siteLuid = siteLuid;
			return this;
		}

		public MetricChangeMetadataBuilder setChangeDateTime(final Date changeDateTime) {
			m_changeDateTime = changeDateTime;
			return this;
		}

		public MetricChangeMetadataBuilder setChangeEventType(final MetricLifeCycleEventType changeEventType) {
			m_changeEventType = changeEventType;
			return this;
		}

		public MetricChangeMetadata build() {
			return new MetricChangeMetadata(this);
		}

		public MetricChangeMetadataBuilder() {
			// The content event type defaults to Special, so it is never null unless set to null.
			// The metric-specific kind of change goes in changeEventType instead.
			m_contentEventType = IContentChangeMetadata.ContentLifeCycleEventType.Special;
			m_metric = null;
			m_user = null;
			m_siteLuid = null;
			m_changeDateTime = null;
			m_changeEventType = null;
		}
	}

	private MetricChangeMetadata(final MetricChangeMetadataBuilder builder) {
		// Without a metric, id 0 is passed to the superclass, so build succeeds; getMetric then
		// returns null.
		super(builder.m_contentEventType, builder.m_metric == null ? 0 : builder.m_metric.getId(),
				ContentType.METRIC, builder.m_user, builder.m_changeDateTime);
		this.m_metric = builder.m_metric;
		this.m_siteLuid = builder.m_siteLuid;
		this.m_changeEventType = builder.m_changeEventType;
	}
	
	@Override
	public IMetric getMetric() {
		return m_metric;
	}
	
	@Override
	public int getSiteId() {
		// The site id comes from the superclass's authenticated user, not from the metric or the
		// site LUID, so a user must have been set.
		return this.m_authenticatedUser.getSiteId();
	}
	
	/**
	 * Requires a metric; unlike the constructor, this has no fallback to 0.
	 */
	@Override
	public int getMetricId() {
		return m_metric.getId();
	}

	@Override
	public String getSiteLuid() {
		return m_siteLuid;
	}

	@Override
	public Date getChangeTimestamp() {
		return m_changeDateTime;
	}

	@Override
	public MetricLifeCycleEventType getChangeEventType() {
		return m_changeEventType;
	}
}
