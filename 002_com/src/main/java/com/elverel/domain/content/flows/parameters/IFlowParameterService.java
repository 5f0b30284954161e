package com.elverel.domain.content.flows.parameters;

import com.elverel.core.configuration.GlobalSetting;
import com.elverel.domain.content.flows.FlowParameterParams;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Provides all user driven operations for flow parameters.
 */
public interface IFlowParameterService {
	/**
	 * Get all flow parameters for a set of flow output step IDs and check if the current user has permission to view the parameters for the flow(s).
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowOutputStepIds the IDs of the output steps for which to fetch flow parameters
	 * @param includeInactive whether or not to include inactive flow parameters
	 * @return map of flow output step ID to an ordered list of flow parameters for that output step
	 */
	Map<Integer, List<IFlowParameter>> findParametersForFlowOutputSteps(IAuthenticatedUser authenticatedUser, List<Integer> flowOutputStepIds, boolean includeInactive);

	/**
	 * Get all flow parameters for a set of flow output step IDs by service account.
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowOutputStepIds the IDs of the output steps for which to fetch flow parameters
	 * @param includeInactive whether or not to include inactive flow parameters
	 * @return map of flow output step ID to an ordered list of flow parameters for that output step
	 */
	Map<Integer, List<IFlowParameter>> findParametersForFlowOutputStepsForServer(IAuthenticatedUser authenticatedUser, List<Integer> flowOutputStepIds, boolean includeInactive);

	/**
	 * Get list of flow parameters by flow parameter IDs
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowParameterIds list of flow parameter IDs to find
	 * @return list of flow parameters for the given IDs
	 */
	List<IFlowParameter> findParametersByIds(IAuthenticatedUser authenticatedUser, Collection<Integer> flowParameterIds);

	/**
	 * Get list of flow parameters by flow parameter IDs without flow permission checks
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowParameterIds list of flow parameter IDs to find
	 * @return list of flow parameters for the given IDs
	 */
	List<IFlowParameter> findParametersByIdsForServer(IAuthenticatedUser authenticatedUser, Collection<Integer> flowParameterIds);

	/**
	 * Get list of flow parameters by flow parameter LUIDs
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowParameterLuids list of flow parameter LUIDs to find
	 * @return list of flow parameters for the given ID
	 */
	List<IFlowParameter> findParametersByLuids(IAuthenticatedUser authenticatedUser, Collection<String> flowParameterLuids);

	/**
	 * Get flow run spec parameters for the flow run specs with the provided IDs.
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowRunSpecIds the IDs of the flow run specs to get stored parameters for
	 * @return a map from flow run spec ID to list of flow run spec selected parameters
	 */
	Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIds(IAuthenticatedUser authenticatedUser, Collection<Integer> flowRunSpecIds);

	/**
	 * Server variation of {@link #findFlowRunSpecParametersByFlowRunSpecIds(IAuthenticatedUser, Collection)}.
	 * @param authenticatedUser the authenticated service account
	 * @param flowRunSpecIds the IDs of the flow run specs to get stored parameters for
	 * @return a map from flow run spec ID to list of flow run spec selected parameters
	 */
	Map<Integer, List<IFlowRunSpecParameter>> findFlowRunSpecParametersByFlowRunSpecIdsForServer(IAuthenticatedUser authenticatedUser, Collection<Integer> flowRunSpecIds);

	/**
	 * Save the run specified parameter values for a flow run spec.
	 *
	 * @param authenticatedUser the authenticated user
	 * @param flowRunSpecId ID of the flow run spec
	 * @param flowId flow ID of the flow
	 * @param flowRunSpecAllowedParameterIds IDs of parameters that can be specified for the flow run spec
	 * @param liveFlowParameterOverrideValuesMap map from parameter LUID to the selected parameter override value for the requested schedule
	 */
	void createFlowRunSpecParameters(IAuthenticatedUser authenticatedUser, int flowRunSpecId, int flowId, List<Integer> flowRunSpecAllowedParameterIds, Collection<FlowParameterParams> liveFlowParameterOverrideValuesMap);

	/**
	 * FlowParameters-specific permission check to determine if user is allowed to use flow parameters on site regardless of data source or user qualifications.
	 *
	 * @param authenticatedUser the authenticated user
	 * @return boolean
	 */
	boolean isFlowParametersEnabledForUser(IAuthenticatedUser authenticatedUser);

	/**
	 * FlowParameters-specific permission check to determine if the site setting is enabled for flow parameters.
	 *
	 * @param authenticatedUser the authenticated user
	 * @return boolean
	 */
	boolean isFlowParametersEnabledForServer(IAuthenticatedUser authenticatedUser);

	/**
	 * Get list of flow parameters by flow IDs
	 * @param authenticatedUser the authenticated user
	 * @param flowIds list of flow ID to find
	 * @return map from flow ID to ordered list of flow parameter for the given IDs.
	 * If an ID isn't associated to any flow parameters, its mapping will be to the empty list.
	 */
	Map<Integer, List<IFlowParameter>> findParametersByFlowIds(IAuthenticatedUser authenticatedUser, Collection<Integer> flowIds);

	/**
	 * Validate the settings in the site that allow flow parameters to be used for flow run.
	 *
	 * @param authenticatedUser the authenticated user
	 * @param parameterCount the number of parameters for the flow run
	 */
	void validateSiteSettingsForFlowRun(IAuthenticatedUser authenticatedUser, int parameterCount);

	/**
	 * Updates boolean in site_settings for the parameters feature.
	 *
	 * @param authenticatedUser the authenticated user
	 * @param setting the setting to update
	 * @param value the setting value to update
	 */
	void updateServerSetting(IAuthenticatedUser authenticatedUser, GlobalSetting.Setting setting, Boolean value);

	/**
	 * Delete the data_connections and data_connection_stats for parameterized output steps of a flow along with related flow parameter links.
	 * @param authenticatedUser
	 * @param flowId
	 */
	void deleteParameterDataByFlowId(IAuthenticatedUser authenticatedUser, int flowId);

	/**
	 * Queries the feature flag to determine if the Flow_Parameters feature is enabled
	 *
	 * @param authenticatedUser the authenticated user
	 * @return true if feature flag is enabled; false otherwise
	 */
	boolean isFlowParametersFeatureFlagEnabled(IAuthenticatedUser authenticatedUser);

	/**
	 * Queries the feature flag to determine if the FlowParameters_SP2 feature is enabled
	 *
	 * @param authenticatedUser the authenticated user
	 * @return true if feature flag is enabled; false otherwise
	 */
	boolean isFlowParametersSP2FeatureFlagEnabled(IAuthenticatedUser authenticatedUser);


	/**
	 * Get the flow parameters for the given flow that are not used in the given collection of parameter params
	 * @param authenticatedUser
	 * @param flowId
	 * @param parameterParams
	 * @return List of flow parameters
	 */
	List<IFlowParameter> getUnspecifiedFlowParameters(IAuthenticatedUser authenticatedUser, int flowId, Collection<FlowParameterParams> parameterParams);

	/**
	 * Create a data connection that has reference to a parameterized data source and parameterized output step.
	 * @param authenticatedUser
	 * @param flow
	 * @param projectId
	 * @param outputStepLuids
	 * @return OutputStepLuid to DataConnectionId Map
	 */
	Map<String, Integer> createNewParameterizedOutputStepDataConnections(IAuthenticatedUser authenticatedUser, IFlow flow, int projectId, Collection<String> outputStepLuids);

	/**
	 * Get the site defined override field values for site defined parameters
	 * @param user
	 * @param flowId
	 * @return map from SystemField to override value
	 */
	Map<String, String> getParameterOverrideValues(IAuthenticatedUser user, int flowId);

	/**
	 * Get the site defined override field LUIDs and values for site defined parameters
	 * @param user
	 * @param flowId
	 * @return map from site defined override field LUIDs to override values
	 */
	Map<String, String> getParameterOverrideValuesWithParameterLuid(IAuthenticatedUser user, int flowId);


	/**
	 * Checks whether a flow contains any parameters or not
	 * @param user
	 * @param flowId
	 * @return boolean
	 */
	boolean flowContainsParameters(IAuthenticatedUser user, int flowId);
}
