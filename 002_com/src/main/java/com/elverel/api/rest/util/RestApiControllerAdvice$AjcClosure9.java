/*
 * Lets an AspectJ around advice resume the gRPC exception handler. The handler's arguments are
 * stored in the closure's state array, and run unpacks them and passes them to the static
 * handleGrpcServiceException_aroundBody8 of RestApiControllerAdvice.
 */
package com.elverel.api.rest.util;

import com.vallalor.microservices.status.service.StatusException;
import com.elverel.core.localization.LanguageCode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class RestApiControllerAdvice$AjcClosure9 extends AroundClosure{

  public RestApiControllerAdvice$AjcClosure9(Object[] args) {
    super(args);
  }

  public Object run(Object[] args) {
    // Slots are read by fixed position, so their order must match the order in which the array was
    // filled; the args passed to run are not used.
    Object[] state = ((Object[])this.state);
    RestApiControllerAdvice controllerAdvice = (RestApiControllerAdvice) state[0];
    StatusException grpcException = (StatusException) state[1];
    LanguageCode language = (LanguageCode) state[2];
    RestApiVersion apiVersion = (RestApiVersion) state[3];
    HttpServletRequest request = (HttpServletRequest) state[4];
    HttpServletResponse response = (HttpServletResponse) state[5];
    JoinPoint joinPoint = (JoinPoint) state[6];
    return RestApiControllerAdvice.handleGrpcServiceException_aroundBody8(controllerAdvice, grpcException, language, apiVersion, request, response, joinPoint);
  }
}
