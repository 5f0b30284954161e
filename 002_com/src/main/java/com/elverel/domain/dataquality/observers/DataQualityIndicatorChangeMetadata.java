/*
 * Value object describing one data quality indicator change: its life cycle event type, the
 * content type and item it concerns, and the site luid, each returned exactly as passed in.
 */
package com.elverel.domain.dataquality.observers;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.dataquality.metadata.DataQualityIndicatorLifeCycleEventType;
import com.elverel.domain.content.dataquality.metadata.IDataQualityIndicatorChangeMetadata;

public class DataQualityIndicatorChangeMetadata implements IDataQualityIndicatorChangeMetadata {
	/**
	 * These fields are package-private and not final, so code in this package can reassign them
	 * after construction, and the getters return whatever they hold at that moment.
	 */
	DataQualityIndicatorLifeCycleEventType m_eventType;
	ContentType m_contentType;
	IContentItem m_contentItem;
	String m_siteLuid;

	public DataQualityIndicatorChangeMetadata(DataQualityIndicatorLifeCycleEventType eventType,
			ContentType contentType, IContentItem contentItem, String siteLuid) {
		m_eventType = eventType;
		m_contentType = contentType;
		m_contentItem = contentItem;
		m_siteLuid = siteLuid;
	}

	@Override
	public DataQualityIndicatorLifeCycleEventType getEventType() {
		return m_eventType;
	}

	@Override
	public ContentType getContentType() {
		return m_contentType;
	}

	@Override
	public IContentItem getContentItem() {
		return m_contentItem;
	}

	@Override
	public String getSiteLuid() {
		return m_siteLuid;
	}
}
