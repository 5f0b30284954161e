/*
 * Packages the isSystemAdminAuto sub-call so the publishing monitoring aspect can run it.
 * constructDataSource_aroundBody28 fills the state array as activity, target, metric, context and
 * join point. run unpacks it in that same order, calls isSystemAdminAuto_aroundBody10 and boxes
 * the boolean with Conversions.booleanObject, which the caller unboxes again.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConstructDataSourceActivity$AjcClosure11 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure11(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          boolean isSystemAdminAuto = ConstructDataSourceActivity.isSystemAdminAuto_aroundBody10((ConstructDataSourceActivity)state[0], (ConstructDataSourceActivity)state[1], (IMetric)state[2], (PublishDataSourceContext)state[3], (JoinPoint)state[4]);
          return Conversions.booleanObject(isSystemAdminAuto);
     }
}
