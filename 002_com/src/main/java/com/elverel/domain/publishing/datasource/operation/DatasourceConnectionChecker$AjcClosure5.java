/*
 * Lets an AspectJ around advice run the body of checkDatasourceConnections. Its state array has
 * four slots: the checker, the metric, the context and the join point. It has no separate target
 * slot, and run always returns null.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DatasourceConnectionChecker$AjcClosure5 extends AroundClosure {
   public DatasourceConnectionChecker$AjcClosure5(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      DatasourceConnectionChecker.checkDatasourceConnections_aroundBody4((DatasourceConnectionChecker)state[0], (IMetric)state[1], (PublishDataSourceContext)state[2], (JoinPoint)state[3]);
      return null;
   }
}
