/*
 * Carries the data for a tag observation event: the ids of the tagged items, the one content type
 * they all share, and their site. The constructor stores the caller's collection reference as
 * given, without copying it.
 */
package com.elverel.domain.content.tags;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.observation.IVizportalNotificationEventParams;

import java.util.Collection;

/**
 * This class holds event parameters for tag-related observation events.
 */
public class TagEventParams implements IVizportalNotificationEventParams
{
	private final Collection<Integer> m_taggedItemIds;
	private final ContentType m_taggedItemType;
	private final int m_siteId;

	public TagEventParams(Collection<Integer> taggedItemIds, ContentType taggedItemType, int siteId)
	{
		m_taggedItemIds = taggedItemIds;
		m_taggedItemType = taggedItemType;
		m_siteId = siteId;
	}

	public Collection<Integer> getTaggedItemIds()
	{
		return m_taggedItemIds;
	}

	public ContentType getTaggedItemType()
	{
		return m_taggedItemType;
	}

	public int getSiteId()
	{
		return m_siteId;
	}
}
