/*
 * Resumes the listActivated body for around advice, reading filter parameters, sort list, paging
 * parameters and join point from closure state and handing them to the static body method.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure37 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure37(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The receiver is the first run argument; state slot 0 is not read.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)args[0];
      FilterParams filterParams = (FilterParams)state[1];
      // The sort list is cast to a raw List, so its element type is not checked here and a wrong
      // element would only fail later inside the body.
      List sorts = (List)state[2];
      PagingParams pagingParams = (PagingParams)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      return PublishedConnectionDaoJpa.listActivated_aroundBody36(dao, filterParams, sorts, pagingParams, joinPoint);
   }
}
