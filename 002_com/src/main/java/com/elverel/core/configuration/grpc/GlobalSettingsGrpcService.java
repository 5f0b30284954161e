/*
 * Exposes global boolean settings over gRPC, reading and writing them through the injected setting
 * service and turning failures into gRPC status errors. Both calls convert the request's name to a
 * setting key with GlobalSetting.Setting.fromString. Reads fetch the raw string, passing the
 * request's default as "true" or "false", and convert it with BooleanUtils.toBool. Writes run as
 * the authenticated service process user from the authorization service. Each call ends its
 * observer either with one response and completion or with an error built by the private helpers
 * through the shared status factory.
 */
package com.elverel.core.configuration.grpc;

import com.vallalor.core.configuration.GlobalSettingsServiceGrpc;
import com.vallalor.core.configuration.GlobalSettingsServiceOuterClass;
import com.vallalor.grpc.status.StatusServerFactory;
import com.vallalor.microservices.status.service.ErrorSource;
import com.vallalor.microservices.status.service.OperationArgumentInvalidException;
import com.vallalor.microservices.status.service.OperationPermissionDeniedException;
import com.vallalor.microservices.status.service.ResourceNotFoundException;
import com.vallalor.microservices.status.service.ServiceInternalErrorException;
import com.elverel.core.configuration.GlobalSetting;
import com.elverel.core.configuration.IGlobalSettingService;
import com.elverel.core.grpc.SharedService;
import com.elverel.core.util.BooleanUtils;
import com.elverel.domain.authorization.IAuthorizationService;
import com.elverel.domain.exceptions.PermissionDeniedException;
import com.elverel.domain.user.IAuthenticatedUser;

import io.grpc.StatusRuntimeException;
import io.grpc.stub.StreamObserver;

import java.util.NoSuchElementException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@SharedService
public class GlobalSettingsGrpcService extends GlobalSettingsServiceGrpc.GlobalSettingsServiceImplBase {
  /**
   * These literals are the default argument of getString, chosen from the request's def flag.
   */
  private static final String TRUE_STRING = "true";

  private static final String FALSE_STRING = "false";

  private final IGlobalSettingService m_globalSettingService;

  private final IAuthorizationService m_authorizationService;

  /**
   * One factory per instance, labelled with this service's name; every error path goes through it
   * to become a gRPC status exception.
   */
  private final StatusServerFactory m_statusServerFactory = new StatusServerFactory("GlobalSettingsGrpcService");

  @Autowired
  public GlobalSettingsGrpcService(IGlobalSettingService globalSettingService, IAuthorizationService authorizationService) {
    m_globalSettingService = globalSettingService;
    m_authorizationService = authorizationService;
  }

  @Override
  public void getBoolean(GlobalSettingsServiceOuterClass.GetBooleanRequest request, StreamObserver<GlobalSettingsServiceOuterClass.GetBooleanResponse> responseObserver) {
    try {
      // def true becomes "true" and false becomes "false"; toBool on the next line parses whatever
      // string comes back.
      String settingStrValue = m_globalSettingService.getString(GlobalSetting.Setting.fromString(request.getName()), request.getDef() ? TRUE_STRING : FALSE_STRING);
      boolean settingValue = BooleanUtils.toBool(settingStrValue);
      GlobalSettingsServiceOuterClass.GetBooleanResponse response = GlobalSettingsServiceOuterClass.GetBooleanResponse.newBuilder().setValue(settingValue).build();

      responseObserver.onNext(response);
      responseObserver.onCompleted();
    } catch (Exception e) {
      responseObserver.onError(createInternalError("getBoolean", e));
    }
  }

  @Override
  public void setBoolean(GlobalSettingsServiceOuterClass.SetBooleanRequest request, StreamObserver<GlobalSettingsServiceOuterClass.SetBooleanResponse> responseObserver) {
    try {
      // The write is performed as the service process user; a PermissionDeniedException from it is
      // mapped below.
      IAuthenticatedUser serviceProcessUser = m_authorizationService.getAuthenticatedServiceProcessUser();
      m_globalSettingService.setBoolean(serviceProcessUser, GlobalSetting.Setting.fromString(request.getName()), request.getValue());

      responseObserver.onNext(GlobalSettingsServiceOuterClass.SetBooleanResponse.newBuilder().build());
      responseObserver.onCompleted();
    } catch (PermissionDeniedException e) {
      responseObserver.onError(m_statusServerFactory.getProtoException("setBoolean", createOperationPermissionDeniedException("setBoolean", e)));
    } catch (IllegalArgumentException e) {
      // The exception's message becomes the client-facing message, attributed to the name
      // attribute with an empty resource id.
      responseObserver.onError(m_statusServerFactory.getProtoException("setBoolean", createOperationArgumentInvalidException("", "name", e.getMessage())));
    } catch (NoSuchElementException e) {
      // The resource id passed is the literal "name", not the requested setting name.
      responseObserver.onError(m_statusServerFactory.getProtoException("setBoolean", createNotFoundException("setBoolean", "name")));
    } catch (Exception e) {
      responseObserver.onError(createInternalError("setBoolean", e));
    }
  }

  /**
   * Client-sourced invalid-argument error; the caller supplies the resource id, attribute name and
   * message.
   */
  private OperationArgumentInvalidException createOperationArgumentInvalidException(String resourceId, String attributeName, String errorMessage) {
    return new OperationArgumentInvalidException.Builder().withResourceId(resourceId).withErrorSource(ErrorSource.Client).withAttributeName(attributeName).withMessage(errorMessage).build();
  }

  /**
   * Wraps any exception as a System-sourced internal error carrying this class's name, the
   * operation, the exception message and the exception as cause, then converts it to a
   * StatusRuntimeException.
   */
  private StatusRuntimeException createInternalError(String method, Exception e) {
    ServiceInternalErrorException error = new ServiceInternalErrorException.Builder().withServiceName(GlobalSettingsGrpcService.class.getName()).withOperationName(method).withMessage(e.getMessage()).withErrorSource(ErrorSource.System).withCause(e).build();
    return m_statusServerFactory.getProtoException(method, error);
  }

  /**
   * Permission failures are tagged with the Configuration error source and keep the original
   * exception as cause.
   */
  private OperationPermissionDeniedException createOperationPermissionDeniedException(String methodName, Exception e) {
    return new OperationPermissionDeniedException.Builder().withErrorSource(ErrorSource.Configuration).withOperationName(methodName).withServiceName(GlobalSettingsGrpcService.class.getName()).withCause(e).build();
  }

  /**
   * Client-sourced not-found error with no message or cause set.
   */
  private ResourceNotFoundException createNotFoundException(String methodName, String resourceId) {
    return new ResourceNotFoundException.Builder().withResourceId(resourceId).withErrorSource(ErrorSource.Client).withOperationName(methodName).build();
  }
}
