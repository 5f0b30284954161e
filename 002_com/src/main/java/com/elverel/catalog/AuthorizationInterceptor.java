package com.elverel.catalog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's standing authorization headers to every request sent to the metadata API.
 * Headers given with a single query are added by the query itself and win over these.
 */
public class AuthorizationInterceptor implements Interceptor {
  private final Map<String, String> headers = new ConcurrentHashMap<>();

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  public void removeHeader(String name) {
    headers.remove(name);
  }

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    if (headers.isEmpty()) {
      return chain.proceed(request);
    }
    Request.Builder builder = request.newBuilder();
    for (Map.Entry<String, String> header : headers.entrySet()) {
      if (request.header(header.getKey()) == null) {
        builder.header(header.getKey(), header.getValue());
      }
    }
    return chain.proceed(builder.build());
  }
}
