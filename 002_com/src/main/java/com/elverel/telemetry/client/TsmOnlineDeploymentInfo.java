package com.elverel.telemetry.client;

/** A service of a hosted pod. */
public class TsmOnlineDeploymentInfo extends DeploymentInfo
{
    public TsmOnlineDeploymentInfo(String serviceName, String podName, String podUuid)
    {
        super(serviceName);
        put("pod_name", podName);
        put("pod_uuid", podUuid);
    }
}
