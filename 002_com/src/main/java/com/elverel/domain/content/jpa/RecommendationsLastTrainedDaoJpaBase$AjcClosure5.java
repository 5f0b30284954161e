/*
 * AspectJ AroundClosure that lets around advice proceed into the findIncomplete body of
 * RecommendationsLastTrainedDaoJpaBase, casting args[0] to the DAO and passing its result back
 * unchanged.
 */
package com.elverel.domain.content.jpa;

import org.aspectj.runtime.internal.AroundClosure;

public class RecommendationsLastTrainedDaoJpaBase$AjcClosure5 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.findIncomplete_aroundBody4((RecommendationsLastTrainedDaoJpaBase)args[0]);
   }
}
