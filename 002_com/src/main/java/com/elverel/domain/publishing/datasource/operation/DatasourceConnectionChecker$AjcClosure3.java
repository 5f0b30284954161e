/*
 * Lets an AspectJ around advice run checkConnections, with the same five-slot state layout as the
 * hasToCheckConnections closure. The call returns nothing, so run always returns null.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceConnectionChecker$AjcClosure3 extends AroundClosure {
   public DatasourceConnectionChecker$AjcClosure3(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceConnectionChecker.checkConnections_aroundBody2((DatasourceConnectionChecker)state[0], (DatasourceConnectionChecker)state[1], (IMetric)state[2], (PublishDataSourceContext)state[3], (JoinPoint)state[4]);
      return null;
   }
}
