package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ AroundClosure that lets around advice proceed into the deleteAll body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and returning null because
 * deleteAll yields nothing.
 */
public class RecommendationsLastTrainedDaoJpaBase$AjcClosure19 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure19(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      RecommendationsLastTrainedDaoJpaBase.deleteAll_aroundBody18((RecommendationsLastTrainedDaoJpaBase)args[0]);
      return null;
   }
}
