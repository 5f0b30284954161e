/*
 * Puts the annotated remote webhooks interface behind a Spring bean. The bean builds one proxy
 * from the interface at construction and forwards every call to it unchanged, returning the
 * proxy's protobuf responses as they are.
 */
package com.elverel.api.rest.webhooks;

import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf;
import com.vallalor.grpc.clientbuilder.ProxyClientFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RemoteWebhooksServiceClient implements IRemoteWebhooksService {

  /**
   * Holds the proxy built in the constructor and reused by all calls, so it must be set before any
   * method runs.
   */
  private final IRemoteWebhooksService m_remoteClient;

  @Autowired
  public RemoteWebhooksServiceClient(ProxyClientFactory clientFactory) {
    // Passes the interface class, so the factory builds the proxy from the annotations on
    // IRemoteWebhooksService.
    m_remoteClient = clientFactory.createClient(IRemoteWebhooksService.class);
  }

  @Override
  public WebhooksServiceProtobuf.WebhookTestResponse test(String webhooksLuid, String siteLuid,
      int siteId) {
    return m_remoteClient.test(webhooksLuid, siteLuid, siteId);
  }

  @Override
  public WebhooksServiceProtobuf.WebhookCRUResponse get(String webhooksLuid, String siteLuid,
      int siteId) {
    return m_remoteClient.get(webhooksLuid, siteLuid, siteId);
  }

  @Override
  public WebhooksServiceProtobuf.WebhookListResponse list(String siteLuid, String ownerLuid,
      int siteId) {
    return m_remoteClient.list(siteLuid, ownerLuid, siteId);
  }

  @Override
  public WebhooksServiceProtobuf.WebhookCRUResponse create(String webhooksLuid, String siteLuid,
      int siteId, String ownerLuid, String url, String name,
      WebhooksServiceProtobuf.EventType eventType, String bodyTemplate, BoolValue isEnabled, String event) {
    // Arguments are forwarded by position, and several neighbouring String parameters share a
    // type. Swapping two of them would still compile but fill the wrong request fields.
    return m_remoteClient.create(webhooksLuid, siteLuid, siteId, ownerLuid, url,
        name, eventType, bodyTemplate, isEnabled, event);
  }

  @Override
  public WebhooksServiceProtobuf.WebhookCRUResponse update(String webhooksLuid, String siteLuid,
      StringValue ownerLuid, StringValue url, StringValue name,
      WebhooksServiceProtobuf.EventType eventType, StringValue bodyTemplate, Int32Value siteId, BoolValue isEnabled,
      StringValue statusChangeReason, StringValue event) {
    // Follows the interface order, in which siteId comes after bodyTemplate as an Int32Value
    // rather than second as in the other calls.
    return m_remoteClient.update(webhooksLuid, siteLuid, ownerLuid, url, name,
        eventType, bodyTemplate, siteId, isEnabled, statusChangeReason, event);
  }

  @Override
  public void delete(String webhooksLuid, String siteLuid, int siteId) {
    // Nothing comes back from the proxy for delete, so this method only forwards the call.
    m_remoteClient.delete(webhooksLuid, siteLuid, siteId);
  }
}
