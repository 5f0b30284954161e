package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.getUser().
 */
public  class PostPersistActivity$AjcClosure67 extends AroundClosure {

  public PostPersistActivity$AjcClosure67(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // Reads the target, user and join point from slots 0 to 2. A state array in any other order
    // fails here with ClassCastException.
    return PostPersistActivity.getUser_aroundBody66(
        (PostPersistActivity)state[0],
        (IAuthenticatedUser) state[1],
        (JoinPoint) state[2]
    );
  }
}
