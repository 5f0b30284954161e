/*
 * Repository for range-domain flow parameter entities that adds no queries and leaves all data
 * access to the inherited site-specific base DAO.
 */
package com.elverel.domain.content.flows.parameters.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterRangeDomainEntity;

import org.springframework.stereotype.Repository;

@Repository
public class FlowParameterRangeDomainDaoJpa extends BaseSiteSpecificDaoJpa<FlowParameterRangeDomainEntity>
{
    protected FlowParameterRangeDomainDaoJpa()
    {
        super(FlowParameterRangeDomainEntity.class);
    }
}
