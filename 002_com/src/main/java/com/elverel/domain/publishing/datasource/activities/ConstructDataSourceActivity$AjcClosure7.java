/*
 * Packages the isOverwritingExistingDatasource sub-call for the publishing monitoring aspect.
 * State holds the activity, the target, the metric, the existing datasource or null, and the join
 * point. run reaches the private check through isOverwritingExistingDatasource_aroundBody6 and
 * boxes the boolean; the caller unboxes it to decide whether permissions must be verified.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.IDatasource;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ConstructDataSourceActivity$AjcClosure7 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure7(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          boolean isOverwriting = ConstructDataSourceActivity.isOverwritingExistingDatasource_aroundBody6((ConstructDataSourceActivity)state[0], (ConstructDataSourceActivity)state[1], (IMetric)state[2], (IDatasource)state[3], (JoinPoint)state[4]);
          return Conversions.booleanObject(isOverwriting);
     }
}
