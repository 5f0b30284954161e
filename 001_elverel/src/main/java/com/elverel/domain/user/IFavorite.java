package com.elverel.domain.user;

import com.elverel.domain.search.ISearchServiceItem;
import com.elverel.domain.content.IResource;

/**
 * One favorite held by an owner. The target name is stored alongside the target id.
 */
public interface IFavorite extends ISearchServiceItem {
	
	int getId();

	int getSiteId();

	IResource.Type getType();

	int getOwnerId();

	int getTargetId();

	String getTargetName();

}
