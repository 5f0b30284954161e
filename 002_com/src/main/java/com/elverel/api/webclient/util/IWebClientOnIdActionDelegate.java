package com.elverel.api.webclient.util;

/**
 * A delegate that is intended to be used when invoking some action that has an integer id as an input. 
 */
public interface IWebClientOnIdActionDelegate extends IWebClientActionDelegate<Integer> {

  /**
   * Applies an action that takes an integer id as an input.
   */
  public void applyTo(Integer id) throws Exception;

}
