package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ closure for PostPersistActivity.getSiteId().
 */
public class PostPersistActivity$AjcClosure61 extends AroundClosure {

  public PostPersistActivity$AjcClosure61(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    // The body returns a primitive int but run must return Object, so Conversions.intObject boxes
    // it; for example, 7 comes back as an Integer 7.
    return Conversions.intObject(
        PostPersistActivity.getSiteId_aroundBody60(
            (PostPersistActivity)state[0],
            (IAuthenticatedUser) state[1],
            (JoinPoint) state[2]
        )
    );
  }
}
