package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.content.publishing.DatasourceFileStoringHandler;
import com.elverel.domain.user.IUser;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ closure for PostPersistActivity.saveDatasourceFileRevision().
 */
public class PostPersistActivity$AjcClosure69 extends AroundClosure {

  public PostPersistActivity$AjcClosure69(Object[] state) {
    super(state);
  }

  public Object run(Object[] args) {
    Object[] state = super.state;
    PostPersistActivity.saveDatasourceFileRevision_aroundBody68(
        (PostPersistActivity)state[0],
        (DatasourceFileStoringHandler) state[1],
        (IUser) state[2],
        (Datasource) state[3],
        (File) state[4],
        (JoinPoint) state[5]
    );
    // The body is void, so null is returned to meet run's Object return type.
    return null;
  }
}
