/*
 * DAO for FlowModel rows that returns a single model for a flow id and lists data ids, either
 * plain or as untyped Object[] rows with site information.
 */
package com.elverel.domain.content.flows.dao;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.content.flows.entity.FlowModel;

import java.util.List;

public interface IFlowModelDao extends IBaseDao<FlowModel> {
    FlowModel getByFlowId(int inFlowId);

    List<String> getAllDataIds();

    List<Object[]> getAllDataIdsWithSiteInfo();
}
