/*
 * Lets the transaction aspect run queryForMultipleResultsPagedBody, passing the DAO from args[0]
 * and the first result, max results, query text and parameters from state[1] through state[4].
 */
package com.elverel.domain.commenting.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class BaseCommentDaoJpa$QueryForMultipleResultsPagedClosure extends AroundClosure {

  public BaseCommentDaoJpa$QueryForMultipleResultsPagedClosure(
      Object closureState[]) {
    super(closureState);
  }

  public Object run(Object args[]) {
    Object state[] = super.state;
    return BaseCommentDaoJpa.queryForMultipleResultsPagedBody((BaseCommentDaoJpa)args[0], (Integer)state[1], (Integer)state[2], (String)state[3], (Object[])state[4]);
  }
}
