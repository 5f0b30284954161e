/*
 * Declares the remote webhooks API as an annotated Java interface, so a client builder can turn
 * each call into a gRPC request. The class-level annotation names the remote service and its
 * generated gRPC class. Each method annotation gives the request name, and each parameter
 * annotation gives the request field it fills. Implementations in this package hand calls to a
 * proxy built from this interface, so the annotations, not the method bodies, define what is sent.
 */
package com.elverel.api.rest.webhooks;

import com.google.protobuf.BoolValue;
import com.google.protobuf.Int32Value;
import com.google.protobuf.StringValue;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceGrpc;
import com.vallalor.extensibility.webhooks.v1.WebhooksServiceProtobuf;
import com.vallalor.grpc.clientbuilder.GrpcRemotableMethod;
import com.vallalor.grpc.clientbuilder.GrpcRemotableParam;
import com.vallalor.grpc.clientbuilder.GrpcRemotableService;

@GrpcRemotableService(
    serviceName = "webhooks",
    grpcServiceClass = WebhooksServiceGrpc.class)
interface IRemoteWebhooksService {

  /**
   * Like get and delete, this addresses one webhook by its luid within a site given by both luid
   * and database id.
   */
  @GrpcRemotableMethod(requestName = "test")
  WebhooksServiceProtobuf.WebhookTestResponse test(
      @GrpcRemotableParam("webhooks_luid") String webhooksLuid,
      @GrpcRemotableParam("site_luid") String siteLuid,
      @GrpcRemotableParam("site_dbid") int siteId
  );

  @GrpcRemotableMethod(requestName = "get")
  WebhooksServiceProtobuf.WebhookCRUResponse get(
      @GrpcRemotableParam("webhooks_luid") String webhooksLuid,
      @GrpcRemotableParam("site_luid") String siteLuid,
      @GrpcRemotableParam("site_dbid") int siteId
  );

  /**
   * Lists by site and owner rather than by webhook luid, so the first argument is the site luid,
   * unlike the other calls.
   */
  @GrpcRemotableMethod(requestName = "list")
  WebhooksServiceProtobuf.WebhookListResponse list(
      @GrpcRemotableParam("site_luid") String siteLuid,
      @GrpcRemotableParam("owner_luid") String ownerLuid,
      @GrpcRemotableParam("site_dbid") int siteId
  );

  /**
   * Most fields are plain String or int here, so every value is always sent; only is_enabled uses
   * a wrapper.
   */
  @GrpcRemotableMethod(requestName = "create")
  WebhooksServiceProtobuf.WebhookCRUResponse create(
      @GrpcRemotableParam("webhooks_luid") String webhooksLuid,
      @GrpcRemotableParam("site_luid") String siteLuid,
      @GrpcRemotableParam("site_dbid") int siteId,
      @GrpcRemotableParam("owner_luid") String ownerLuid,
      @GrpcRemotableParam("url") String url,
      @GrpcRemotableParam("name") String name,
      @GrpcRemotableParam("event_type") WebhooksServiceProtobuf.EventType eventType,
      @GrpcRemotableParam("body_template") String bodyTemplate,
      @GrpcRemotableParam("is_enabled") BoolValue isEnabled,
      @GrpcRemotableParam("event") String event
  );

  /**
   * Takes protobuf wrapper types for most fields, including site_dbid, so a field can be left
   * unset, which is distinct from an empty string, zero or false.
   */
  @GrpcRemotableMethod(requestName = "update")
  WebhooksServiceProtobuf.WebhookCRUResponse update(
      @GrpcRemotableParam("webhooks_luid") String webhooksLuid,
      @GrpcRemotableParam("site_luid") String siteLuid,
      @GrpcRemotableParam("owner_luid") StringValue ownerLuid,
      @GrpcRemotableParam("url") StringValue url,
      @GrpcRemotableParam("name") StringValue name,
      @GrpcRemotableParam("event_type") WebhooksServiceProtobuf.EventType eventType,
      @GrpcRemotableParam("body_template") StringValue bodyTemplate,
      @GrpcRemotableParam("site_dbid") Int32Value siteId,
      @GrpcRemotableParam("is_enabled") BoolValue isEnabled,
      @GrpcRemotableParam("status_change_reason") StringValue statusChangeReason,
      @GrpcRemotableParam("event") StringValue event
  );

  /**
   * Returns nothing, so the caller sees no response body, only whatever the proxy raises on
   * failure.
   */
  @GrpcRemotableMethod(requestName = "delete")
  void delete(
      @GrpcRemotableParam("webhooks_luid") String webhooksLuid,
      @GrpcRemotableParam("site_luid") String siteLuid,
      @GrpcRemotableParam("site_dbid") int siteId
  );

}
