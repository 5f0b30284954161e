/*
 * A Resource with a single attribute that names the client library as "endeavour_java", built with
 * the implementation builder and wrapped in EAttributes.
 */
package com.elverel.endeavour.client;

import com.elverel.endeavour.client.impl.AttributeName;
import com.elverel.io.opentelemetry.common.Attributes;

final class ClientLibResource extends Resource {
  public ClientLibResource() {
    super(new EAttributes(Attributes.newBuilder()
            .setAttribute(AttributeName.Standard.CLIENT_LIB_NAME, "endeavour_java")
            .build()));
  }
}
