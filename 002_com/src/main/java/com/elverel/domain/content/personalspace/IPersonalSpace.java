/*
 * Marker interface that joins personal spaces to container items and adds no members.
 */
package com.elverel.domain.content.personalspace;

import com.elverel.domain.authorization.IContainerItem;

public interface IPersonalSpace extends IContainerItem {
}
