/*
 * Operations of a flow authoring client: fetching, creating, copying, publishing and deleting
 * flows, starting a run that returns an Integer, and polling or cancelling a run by job id. Most
 * calls take a site id and a publish revision, and all throw FlowAuthoringClientException.
 */
package com.elverel.flow.authoring.client;

public interface IFlowAuthoringClient {

    FlowSchemaBase getFlowSchema( int siteId, int flowId, int publishRevision ) throws FlowAuthoringClientException;

    FlowSchemaBase createNewFlow(String name) throws FlowAuthoringClientException;

    void publish( FlowSchemaBase flow, int siteId, int publishRevision ) throws FlowAuthoringClientException;

    FlowSchemaBase copyFlow(int flowId, String newName, int siteId, int publishRevision) throws FlowAuthoringClientException;

    Integer runNow(int flowId, int siteId, int publishRevision ) throws FlowAuthoringClientException;
    void deleteFlow(int flowId, int siteId, int publishRevision ) throws FlowAuthoringClientException;

    FlowRunStatus getFlowRunStatus(int flowId, int jobId, int siteId) throws FlowAuthoringClientException;
    void cancelFlowRunJob(int flowId, int jobId, int siteId) throws FlowAuthoringClientException;

}
