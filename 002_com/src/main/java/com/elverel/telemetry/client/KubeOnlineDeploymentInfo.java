package com.elverel.telemetry.client;

/** A hosted service running in a Kubernetes cluster. */
public class KubeOnlineDeploymentInfo extends DeploymentInfo
{
    public KubeOnlineDeploymentInfo(String serviceName)
    {
        super(serviceName);
        put("kube_namespace", System.getenv("POD_NAMESPACE"));
        put("kube_pod_name", System.getenv("POD_NAME"));
    }
}
