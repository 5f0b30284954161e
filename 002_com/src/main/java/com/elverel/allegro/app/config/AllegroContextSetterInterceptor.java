package com.elverel.allegro.app.config;

import com.google.common.base.Strings;
import com.elverel.allegro.deprecated.AllegroRequestContext;

import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class AllegroContextSetterInterceptor implements HandlerInterceptor {

  /**
   * Marks request ids the server generated, so they can be told apart from client-supplied rid
   * values.
   */
  private static final String SERVER_GENERATED_REQUEST_ID_PREFIX = "*-";

  /**
   * Sets the context to be used by the request
   * @param req http request
   * @param res http response
   * @param handler spring handler
   * @return true if filter chain processing should continue, false otherwise
   * @throws Exception
   */
  @Override
  public boolean preHandle(HttpServletRequest req, HttpServletResponse res, Object handler) throws Exception {

    // Both query parameters are optional and may be null.
    final String ns = req.getParameter("namespace");
    final String rid = req.getParameter("rid");

    final String requestId;
    // A missing or empty rid becomes the prefix plus a random UUID, giving 2 + 36 = 38 characters.
    if (Strings.isNullOrEmpty(rid)) {
      requestId = String.format("%s%s",  SERVER_GENERATED_REQUEST_ID_PREFIX, UUID.randomUUID().toString());
    } else {
      requestId = rid;
    }

    final String namespace;
    // fall back to the pod parameter when no namespace is given
    if (Strings.isNullOrEmpty(ns)) {
      namespace = req.getParameter("pod");
    } else {
      namespace = ns;
    }

    // The namespace is null when neither namespace nor pod is sent, so consumers of the context
    // must allow for that.
    final AllegroRequestContext ctx = new AllegroRequestContext() {
      @Override
      public String getRequestId() {
        return requestId;
      }

      @Override
      public String getNamespace() {
        return namespace;
      }
    };

    // set the context for downstream processing
    req.setAttribute("allegro_context", ctx);

    // request processing should proceed
    return true;
  }

  @Override
  public void postHandle(HttpServletRequest req, HttpServletResponse res, Object handler, ModelAndView model) throws Exception {

  }

  @Override
  public void afterCompletion(HttpServletRequest req, HttpServletResponse res, Object handler, Exception ex) throws Exception {

  }
}
