/*
 * Lets an AspectJ around advice run hasToCheckConnections. The state array holds, at indexes zero
 * to four, the checker, the target, the metric, the context and the join point.
 */
package com.elverel.domain.publishing.datasource.operation;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DatasourceConnectionChecker$AjcClosure1 extends AroundClosure {
   public DatasourceConnectionChecker$AjcClosure1(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Boxes the primitive boolean result so that run can return it as an Object.
      return Conversions.booleanObject(DatasourceConnectionChecker.hasToCheckConnections_aroundBody0((DatasourceConnectionChecker)state[0], (DatasourceConnectionChecker)state[1], (IMetric)state[2], (PublishDataSourceContext)state[3], (JoinPoint)state[4]));
   }
}
