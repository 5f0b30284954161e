/*
 * Builds a Resource that describes where a service is deployed, through one of two factories. The
 * online variant records a pod UUID with installation type "saas", and the on-prem variant records
 * a cluster id with "on-prem". Both go through createAttributes, which drops null or empty values
 * but always sets the installation type. The constructor is private, so the two nested subclasses
 * are the only way to create instances.
 */
package com.elverel.endeavour.client;

import com.google.common.base.Strings;
import com.elverel.endeavour.client.impl.AttributeName;

import io.opentelemetry.common.Attributes;

public class DeploymentResource extends Resource {

  /**
   * Takes the API Attributes type; the EAttributes built by createAttributes is passed here.
   */
  private DeploymentResource(final Attributes attributes) {
    super(attributes);
  }

  public static DeploymentResource createOnlineDeploymentResource(final String serviceName,
                                                                  final String podUUID) {
    return new OnlineDeploymentResource(serviceName, podUUID);
  }

  public static DeploymentResource createOnpremDeploymentResource(final String serviceName,
                                                                  final String tsmClusterId) {
    return new OnpremDeploymentResource(serviceName, tsmClusterId);
  }

  /**
   * Null or empty strings are skipped rather than stored; for example,
   * createOnlineDeploymentResource("", "p1") yields only ONLINE_POD_UUID = "p1" and
   * INSTALLATION_TYPE = "saas".
   */
  private static EAttributes createAttributes(final String serviceName,
                                              final String tsmClusterId,
                                              final String podUUID,
                                              final String installationType) {
    final com.elverel.io.opentelemetry.common.Attributes.Builder builder =
            com.elverel.io.opentelemetry.common.Attributes.newBuilder();
    if (!Strings.isNullOrEmpty(tsmClusterId)) {
      builder.setAttribute(AttributeName.Standard.TSM_CLUSTER_ID, tsmClusterId);
    }
    if (!Strings.isNullOrEmpty(podUUID)) {
      builder.setAttribute(AttributeName.Standard.ONLINE_POD_UUID, podUUID);
    }
    if (!Strings.isNullOrEmpty(serviceName)) {
      builder.setAttribute(AttributeName.Standard.SERVICE_NAME, serviceName);
    }
    builder.setAttribute(AttributeName.Standard.INSTALLATION_TYPE, installationType);
    return new EAttributes(builder.build());
  }

  /**
   * Passes null for the cluster id, so only the pod UUID and the service name can be set besides
   * the installation type.
   */
  private static class OnlineDeploymentResource extends DeploymentResource {
    OnlineDeploymentResource(final String serviceName,
                             final String podUUID) {
      super(createAttributes(serviceName, null, podUUID, "saas"));
    }
  }

  /**
   * Passes null for the pod UUID, so only the cluster id and the service name can be set besides
   * the installation type.
   */
  private static class OnpremDeploymentResource extends DeploymentResource {
    OnpremDeploymentResource(final String serviceName,
                             final String tsmClusterId) {
      super(createAttributes(serviceName, tsmClusterId, null, "on-prem"));
    }
  }
}
