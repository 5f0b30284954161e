/*
 * AspectJ AroundClosure that lets around advice proceed into the merge body of
 * RecommendationsLastTrainedDaoJpaBase; run casts args[0] to the DAO and stored state[1] to the
 * entity, and returns whatever merge produces.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class RecommendationsLastTrainedDaoJpaBase$AjcClosure3 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      return RecommendationsLastTrainedDaoJpaBase.merge_aroundBody2((RecommendationsLastTrainedDaoJpaBase)args[0], (RecommendationsLastTrainedEntity)state[1]);
   }
}
