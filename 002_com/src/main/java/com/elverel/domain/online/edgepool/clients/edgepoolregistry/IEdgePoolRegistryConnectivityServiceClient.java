package com.elverel.domain.online.edgepool.clients.edgepoolregistry;

import com.vallalor.edgepoolregistry.v1.ConnectionAttributeProtobuf;
import com.vallalor.edgepoolregistry.v1.PublishedDataSourceInfoProtobuf;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Optional;

/**
 * Interface for clients that call the EdgePool Registry Connectivity Service
 */
public interface IEdgePoolRegistryConnectivityServiceClient
{
    /**
     * Obtains connection attributes from the ConnectivityService 
     * applicable during connecting certain data accelerated workflows
     * @param authUser  the authenticated user of requesting user request
     * @param sourceConnectionInfos connection info of sources
     * @param publishedDataSourceInfo control plane DB referencing data source for the workflow
     * @return additive connection attributes to that passed as input
     */
    ConnectionAttributeProtobuf.ConnectionAttributeCollection getAdditiveEdgePoolConnectionAttributes(
            IAuthenticatedUser authUser,
            ConnectionAttributeProtobuf.ConnectionAttributeCollection sourceConnectionInfos,
            Optional<PublishedDataSourceInfoProtobuf.PublishedDataSourceInfo> publishedDataSourceInfo);

    /**
     * Get the pool to use to talk to the provided extract from EdgePoolRegistry.
     * @param authUser service authenticated user
     * @param sourceConnectionInfos connection attribute collections for underlying extracts on context
     */
    String getPoolForExtract(IAuthenticatedUser authUser, List<ConnectionAttributeProtobuf.ConnectionAttributeCollection> sourceConnectionInfos);
}
