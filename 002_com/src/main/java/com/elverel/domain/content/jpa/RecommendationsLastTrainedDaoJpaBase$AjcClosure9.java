/*
 * AspectJ AroundClosure that lets around advice proceed into the findFailedOrCrashed body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and passing its result back
 * unchanged.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class RecommendationsLastTrainedDaoJpaBase$AjcClosure9 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure9(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.findFailedOrCrashed_aroundBody8((RecommendationsLastTrainedDaoJpaBase)args[0]);
   }
}
