/*
 * Spring repository giving JPA data access for FlowRunError entities through the shared BaseDaoJpa
 * base.
 */
package com.elverel.domain.content.flows.jpa;

import com.elverel.core.basedao.BaseDaoJpa;
import com.elverel.domain.content.flows.dao.IFlowRunErrorDao;
import com.elverel.domain.content.flows.entity.FlowRunError;

import org.springframework.stereotype.Repository;

@Repository
public class FlowRunErrorDaoJpa extends BaseDaoJpa<FlowRunError> implements IFlowRunErrorDao {
    protected FlowRunErrorDaoJpa() {
        // The base constructor receives the FlowRunError class token that matches the generic type
        // argument.
        super(FlowRunError.class);
    }
}
