/*
 * AspectJ AroundClosure for the persist body of VizRecommendationsModelRepository; run casts
 * args[0] to the repository and stored state[1] to the VizRecommendations to store, and returns
 * null.
 */
package com.elverel.domain.content.jpa;

import com.elverel.recommendations.ml.representation.VizRecommendations;

import org.aspectj.runtime.internal.AroundClosure;

public class VizRecommendationsModelRepository$AjcClosure1 extends AroundClosure {
   public VizRecommendationsModelRepository$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      VizRecommendationsModelRepository.persist_aroundBody0((VizRecommendationsModelRepository)args[0], (VizRecommendations)state[1]);
      return null;
   }
}
