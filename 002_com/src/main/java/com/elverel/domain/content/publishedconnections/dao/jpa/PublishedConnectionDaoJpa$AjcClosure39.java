/*
 * Resumes the listActivated body for around advice, taking the DAO, filter parameters, sort list,
 * paging parameters and join point from the state array the constructor stores.
 */
package com.elverel.domain.content.publishedconnections.dao.jpa;

import com.elverel.domain.FilterParams;
import com.elverel.domain.PagingParams;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PublishedConnectionDaoJpa$AjcClosure39 extends AroundClosure {
   public PublishedConnectionDaoJpa$AjcClosure39(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Every value, the receiver included, comes from state, so the run arguments are ignored.
      PublishedConnectionDaoJpa dao = (PublishedConnectionDaoJpa)state[0];
      FilterParams filterParams = (FilterParams)state[1];
      // The sort list is cast to a raw List, so its element type is not checked at this point.
      List sorts = (List)state[2];
      PagingParams pagingParams = (PagingParams)state[3];
      JoinPoint joinPoint = (JoinPoint)state[4];
      return PublishedConnectionDaoJpa.listActivated_aroundBody38(dao, filterParams, sorts, pagingParams, joinPoint);
   }
}
