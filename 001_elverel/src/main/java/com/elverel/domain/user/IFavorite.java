/*
 * A user's favorite: the target's id, name, luid, owner, parent project and update time, plus its
 * content type, list position and date added. Several target fields are nullable Integers.
 */
package com.elverel.domain.user;

import com.elverel.domain.search.ISiteSearchServiceItem;
import com.elverel.domain.content.ContentType;

import java.util.Date;

public interface IFavorite extends ISiteSearchServiceItem {
	
	int getId();

	int getSiteId();

	ContentType getType();

	int getOwnerId();

	int getTargetId();

	String getTargetName();

	String getTargetLuid();

	String getTargetOwnerName();

	Integer getTargetOwnerId();

	String getParentProjectName();

	Integer getParentProjectId();

	Date getTargetUpdatedAt();

	Integer getPosition();

	Date getDateAdded();

}
