/*
 * Repository for the values of list-domain flow parameters that only binds the site-specific base
 * DAO to this entity type and adds no methods.
 */
package com.elverel.domain.content.flows.parameters.jpa;

import com.elverel.core.basedao.BaseSiteSpecificDaoJpa;
import com.elverel.domain.content.flows.parameters.entity.FlowParameterListDomainValueEntity;

import org.springframework.stereotype.Repository;

@Repository
public class FlowParameterListDomainValueDaoJpa extends BaseSiteSpecificDaoJpa<FlowParameterListDomainValueEntity>
{
    protected FlowParameterListDomainValueDaoJpa()
    {
        super(FlowParameterListDomainValueEntity.class);
    }
}
