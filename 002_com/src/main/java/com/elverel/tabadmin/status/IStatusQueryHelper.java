package com.elverel.tabadmin.status;

import com.elverel.service.ServiceEnvironment;

import java.util.List;
import java.util.Optional;

/**
 * Finds where the status of a service instance on this node can be asked for.
 */
public interface IStatusQueryHelper {

    /** The instance's status port, if it has one. */
    Optional<Integer> getStatusPort(ServiceEnvironment environment);

    /** The id under which the instance is known to service discovery; null when it is not known. */
    String getTargetId(ServiceEnvironment environment);

    /** The status addresses ("http://host:port") of the gateways. */
    List<String> getGatewayHosts();

    /** The instance's port of the given type, if it has one. */
    Optional<Integer> getPort(ServiceEnvironment serviceEnvironment, String portType);

    /** The ZooKeeper client port of the instance, the TLS one when asked for. */
    Optional<Integer> getZookeeperClientPort(ServiceEnvironment serviceEnvironment, boolean useSecure);
}
