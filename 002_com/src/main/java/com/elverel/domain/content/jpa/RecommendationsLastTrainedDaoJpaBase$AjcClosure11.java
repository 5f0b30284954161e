package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ AroundClosure that lets around advice proceed into the findFailed body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and passing its result back
 * unchanged.
 */
public class RecommendationsLastTrainedDaoJpaBase$AjcClosure11 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure11(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.findFailed_aroundBody10((RecommendationsLastTrainedDaoJpaBase)args[0]);
   }
}
