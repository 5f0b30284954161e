package com.elverel.domain.content.flows.grpcinternal;

import com.elverel.domain.content.flows.IFlowModel;

import java.util.Date;
import java.util.List;

/**
 * Provides APIs for operations related to the flow model stored in the metastore services.
 */
public interface IFlowModelManager {

	/**
	 * Return unique existing or newly created flow model
	 * @param flowId
	 * @param flowLuid
	 * @param siteId
	 * @param updatedAt
	 * @return
	 */
	public IFlowModel createOrUpdateFlowModel(int flowId, String flowLuid, int siteId, Date updatedAt);

	/**
	 * Looks up by numeric flow id only. Unlike createOrUpdateFlowModel, it takes no luid, site id
	 * or update timestamp.
	 */
	public IFlowModel getFlowModelForFlow(int flowId);

	/**
	 * Return a list of all Flow Data Ids in metastore
	 */
	public List<String> getAllDataIds();
}
