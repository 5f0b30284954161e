/*
 * Serves the gRPC calls that read and update the global allow-extensions setting. The getter reads
 * the boolean from the global setting service, and a missing setting, signalled by
 * NoSuchElementException, is reported as disabled. The setter resolves the calling session to a
 * user, writes the setting only for a system admin, then reads it back so the response shows what
 * was stored. Non-admin callers and MissingDataException both end in onError with a
 * permission-denied exception, while each success path calls onNext then onCompleted.
 */
package com.elverel.grpc.extensions;

import static com.elverel.core.configuration.GlobalSetting.Setting.ALLOW_EXTENSIONS;

import com.vallalor.extensions.monolith.settings.ExtensionsMonolithSettingsServiceGrpc;
import com.vallalor.extensions.monolith.settings.MonolithExtensionSettingService.Empty;
import com.vallalor.extensions.monolith.settings.MonolithExtensionSettingService.ExtensionsMonolithSettings;
import com.vallalor.grpc.context.v1.ActorV1Context;
import com.vallalor.grpc.context.v1.ProtobufActor;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.grpc.SharedService;
import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.auth.IAuthenticationService;

import io.grpc.stub.StreamObserver;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@SharedService
@Component
public class MonolithExtensionsSettingsGrpcService
    extends ExtensionsMonolithSettingsServiceGrpc.ExtensionsMonolithSettingsServiceImplBase {

  /**
   * Source of the ALLOW_EXTENSIONS flag for both the read and the admin-only write.
   */
  @Autowired private IGlobalSettingService m_globalSettingService;

  @Autowired private IAuthenticationService m_authenticationService;

  private static final Logger S_LOGGER =
      LoggerFactory.getLogger(MonolithExtensionsSettingsGrpcService.class);

  @Override
  public void getMonolithServerSettings(
      Empty request, StreamObserver<ExtensionsMonolithSettings> responseObserver) {
    ExtensionsMonolithSettings response;
    try {
      boolean enabled = m_globalSettingService.getBoolean(ALLOW_EXTENSIONS);
      response = ExtensionsMonolithSettings.newBuilder().setEnabled(enabled).build();
    } catch (NoSuchElementException e) {
      // Setting not present: treat extensions as disabled
      response = ExtensionsMonolithSettings.newBuilder().setEnabled(false).build();
    }
    responseObserver.onNext(response);
    responseObserver.onCompleted();
  }

  @Override
  public void setMonolithServerSettings(
      ExtensionsMonolithSettings request,
      StreamObserver<ExtensionsMonolithSettings> responseObserver) {
    // The actor is derived from the request through ActorV1Context, and only its session id is
    // used below.
    ProtobufActor actor = ActorV1Context.get(request);
    boolean extensionsEnabled = request.getEnabled();
    try {
      IAuthenticatedUser user = m_authenticationService.resolveSessionId(actor.getSessionId(), false);
      if (user.isSystemAdmin()) {
        m_globalSettingService.setBoolean(user, ALLOW_EXTENSIONS, extensionsEnabled);
        // Read back after writing rather than echoing extensionsEnabled, so the reply shows the
        // stored value.
        boolean newSetting = m_globalSettingService.getBoolean(ALLOW_EXTENSIONS);

        // build response and return
        ExtensionsMonolithSettings response =
            ExtensionsMonolithSettings.newBuilder().setEnabled(newSetting).build();
        responseObserver.onNext(response);
        responseObserver.onCompleted();
      } else {
        // Non-admins get a permission-denied error and the setting is left unchanged.
        OperationPermissionDeniedException error =
            new OperationPermissionDeniedException.Builder()
                .withDescription(
                    "User is not a server admin. Only server admins may update extensions server settings.")
                .build();
        responseObserver.onError(error);
      }
    } catch (MissingDataException e) {
      // A MissingDataException anywhere in the try block, including during session resolution, is
      // logged and reported to the caller as an authorization failure.
      S_LOGGER.error("Failed to authorize user", e);
      OperationPermissionDeniedException error =
          new OperationPermissionDeniedException.Builder()
              .withDescription("Failed to authorize user")
              .build();
      responseObserver.onError(error);
    }
  }
}
