/*
 * Data access contract for Capability entities, adding to the IBaseDao operations one query that
 * lists every capability in display order.
 */
package com.elverel.domain.authorization;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.authorization.entity.Capability;

import java.util.List;

public interface ICapabilityDao extends IBaseDao<Capability>
{

    /**
     * Returns all capabilities in display order.
     */
    List<Capability> getAllCapabilitiesInDisplayOrder();

}
