/*
 * Holds the persist body of RecommendationsLastTrainedDaoJpaBase as an AspectJ AroundClosure so
 * around advice can proceed into it; run takes the DAO from args[0] and the entity from stored
 * state[1], then returns null since persist yields nothing.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.graph.domain.RecommendationsLastTrainedEntity;

import org.aspectj.runtime.internal.AroundClosure;

public class RecommendationsLastTrainedDaoJpaBase$AjcClosure1 extends AroundClosure {
   public RecommendationsLastTrainedDaoJpaBase$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      RecommendationsLastTrainedDaoJpaBase.persist_aroundBody0((RecommendationsLastTrainedDaoJpaBase)args[0], (RecommendationsLastTrainedEntity)state[1]);
      return null;
   }
}
