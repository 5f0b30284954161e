package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ AroundClosure that lets around advice proceed into the findCrashed body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and passing its result back
 * unchanged.
 */
public class RecommendationsLastTrainedDaoJpaBase$AjcClosure13 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure13(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.findCrashed_aroundBody12((RecommendationsLastTrainedDaoJpaBase)args[0]);
   }
}
