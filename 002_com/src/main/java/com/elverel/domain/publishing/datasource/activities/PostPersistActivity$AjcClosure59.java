/*
 * Lets around advice on prepareResourceRevisionFile proceed into the method body: the constructor
 * keeps the captured call state, and run unpacks it by position and calls
 * prepareResourceRevisionFile_aroundBody58, returning its result unchanged.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.publishing.IPublishedResource;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.prepareResourceRevisionFile().
 */
public class PostPersistActivity$AjcClosure59 extends AroundClosure {

  public PostPersistActivity$AjcClosure59(Object[] state) {
    // The array is kept as the closure's state, and its order must match the casts in run.
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    return PostPersistActivity.prepareResourceRevisionFile_aroundBody58(
        (PostPersistActivity)state[0],
        (DatasourceFileStoringHandler) state[1],
        (IAuthenticatedUser) state[2],
        (IPublishedResource) state[3],
        (JoinPoint) state[4]
    );
  }
}
