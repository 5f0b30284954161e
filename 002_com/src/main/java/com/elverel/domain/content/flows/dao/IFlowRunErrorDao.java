/*
 * DAO for FlowRunError rows that adds nothing to the base DAO.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.FlowRunError;

public interface IFlowRunErrorDao extends IBaseDao<FlowRunError> {
}
