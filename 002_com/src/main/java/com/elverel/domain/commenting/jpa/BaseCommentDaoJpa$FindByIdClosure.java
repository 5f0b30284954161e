/*
 * Lets the transaction aspect run findByIdBody: run takes the DAO from args[0] and the id from the
 * captured state[1].
 */
package com.elverel.domain.commenting.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class BaseCommentDaoJpa$FindByIdClosure extends AroundClosure {

  public BaseCommentDaoJpa$FindByIdClosure(Object closureState[]) {
    super(closureState);
  }

  public Object run(Object args[]) {
    Object state[] = super.state;
    return BaseCommentDaoJpa.findByIdBody((BaseCommentDaoJpa)args[0], (Integer)state[1]);
  }
}
