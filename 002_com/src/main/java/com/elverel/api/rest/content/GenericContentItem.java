/*
 * Reduces a favorite, a recently used resource or a mixed content item to a common content type
 * and id. Only the mixed-item constructor also keeps the item as its target, so getTarget returns
 * null for the other two. A favorite's id here is its target id, not the favorite's own id.
 */
package com.elverel.api.rest.content;

import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IContentItem;
import com.elverel.domain.content.IMixedContentItem;
import com.elverel.domain.content.IRecentlyUsedResource;
import com.elverel.domain.user.IFavorite;

public class GenericContentItem {
	private ContentType m_type;
	private int m_itemId;
	private IContentItem m_target;

	public GenericContentItem(IFavorite item) {
		m_type = item.getType();
		m_itemId = item.getTargetId();
	}

	public GenericContentItem(IRecentlyUsedResource item) {
		m_type = item.getType();
		m_itemId = item.getResourceId();
	}

	public GenericContentItem(IMixedContentItem item){
		m_itemId = item.getId();
		m_type = item.getType();
		m_target = item;
	}

	public IContentItem getTarget() { return m_target; }

	public ContentType getType() { return m_type; }

	public int getId() { return m_itemId; }
}
