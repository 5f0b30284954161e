package com.elverel.domain.online.edgepool;

import java.util.Map;

public class EdgePoolConnectivityAttributesHelper
{
  private static final String RQS_PATH_KEY = "rqs-path";
  private static final String RQS_AUTH_KEY = "rqs-authentication";
  private static final String RQS_VIEWER_ID_KEY = "rqs-viewer";

    /**
     * Build connectivity attributes from a map
     *
     * @param attrs
     *        input attributes map which should contain RQS info necessary for the connectivity strategy to be done
     * @return object containing relevant connectivity attributes
     */ public static IEdgePoolConnectivityAttributes fromMap(Map<String, String> attrs)
  {
    // getOrDefault with null behaves like get: a missing key gives a null field and an empty
    // Optional. attrs itself must not be null.
    return new EdgePoolConnectivityAttributes(attrs.getOrDefault(RQS_PATH_KEY, null),
        attrs.getOrDefault(RQS_AUTH_KEY, null), attrs.getOrDefault(RQS_VIEWER_ID_KEY, null));
  }
}
