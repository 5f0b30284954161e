/*
 * Lets the transaction aspect run queryForCountBody, passing the DAO from args[0] and the query
 * text and parameters captured in state[1] and state[2].
 */
package com.elverel.domain.commenting.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class BaseCommentDaoJpa$QueryForCountClosure extends AroundClosure {

  public BaseCommentDaoJpa$QueryForCountClosure(Object closureState[]) {
    super(closureState);
  }

  public Object run(Object args[]) {
    Object state[] = super.state;
    return BaseCommentDaoJpa.queryForCountBody((BaseCommentDaoJpa)args[0], (String)state[1], (Object[])state[2]);
  }
}
