package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ AroundClosure that lets around advice proceed into the findInterrupted body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and passing its result back
 * unchanged.
 */
public class RecommendationsLastTrainedDaoJpaBase$AjcClosure15 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure15(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.findInterrupted_aroundBody14((RecommendationsLastTrainedDaoJpaBase)args[0]);
   }
}
