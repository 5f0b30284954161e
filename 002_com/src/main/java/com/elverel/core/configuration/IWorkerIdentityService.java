package com.elverel.core.configuration;

import java.util.List;

/**
 * Names this worker process and the hosts of the cluster.
 */
public interface IWorkerIdentityService
{
    /** Name of the host this process runs on, as the cluster knows it. */
    String getWorkerName();

    /** Host name of this machine. */
    String getThisHost();

    /** Id of this service instance. */
    String getInstanceId();

    /** Process name joined with the instance id, unique within the cluster. */
    String getProcessNameWithInstanceId();

    /** The given host; "localhost" and loopback names are replaced by this host's name. */
    String getNonLocalName(String host);

    /** The given host; this host's name is replaced by "localhost". */
    String convertToLocalHostNameIfPossible(String host);

    /** The hosts of the cluster. */
    List<String> getAllHosts();
}
