package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ AroundClosure that lets around advice proceed into the findInProgress body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and passing its result back
 * unchanged.
 */
public class RecommendationsLastTrainedDaoJpaBase$AjcClosure17 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure17(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.findInProgress_aroundBody16((RecommendationsLastTrainedDaoJpaBase)args[0]);
   }
}
