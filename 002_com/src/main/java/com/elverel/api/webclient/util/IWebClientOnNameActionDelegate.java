/*
 * Narrows the generic action delegate to one applied to a name string.
 */
package com.elverel.api.webclient.util;

public interface IWebClientOnNameActionDelegate extends IWebClientActionDelegate<String> {
  public void applyTo(String name) throws Exception;
}
