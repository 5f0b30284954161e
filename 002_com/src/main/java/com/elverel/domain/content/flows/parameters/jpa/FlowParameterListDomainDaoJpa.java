/*
 * Repository for list-domain flow parameter entities that adds no queries of its own and relies on
 * the inherited site-specific base DAO.
 */
package com.elverel.domain.content.flows.parameters.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterListDomainEntity;

import org.springframework.stereotype.Repository;

@Repository
public class FlowParameterListDomainDaoJpa extends BaseSiteSpecificDaoJpa<FlowParameterListDomainEntity>
{
    protected FlowParameterListDomainDaoJpa()
    {
        super(FlowParameterListDomainEntity.class);
    }
}
