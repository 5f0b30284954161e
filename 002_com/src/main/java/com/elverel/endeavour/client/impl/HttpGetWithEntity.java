package com.elverel.endeavour.client.impl;

import java.net.URI;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/** A GET request that carries a body (the pipeline configuration request sends one). */
public class HttpGetWithEntity extends HttpEntityEnclosingRequestBase {
  public static final String METHOD_NAME = "GET";

  public HttpGetWithEntity(String uri) {
    setURI(URI.create(uri));
  }

  @Override
  public String getMethod() {
    return METHOD_NAME;
  }
}
