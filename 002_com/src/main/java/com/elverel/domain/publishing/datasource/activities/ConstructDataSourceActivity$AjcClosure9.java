/*
 * Packages the verifyRepublishPermissions sub-call for the publishing monitoring aspect; that call
 * is made only when an existing datasource is being overwritten. run reads the activity, target,
 * metric, context, existing datasource and join point from state, delegates through
 * verifyRepublishPermissions_aroundBody8 and returns null. Any exception from the permission check
 * passes straight out of run.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.IDatasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure9 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure9(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          ConstructDataSourceActivity.verifyRepublishPermissions_aroundBody8((ConstructDataSourceActivity)state[0], (ConstructDataSourceActivity)state[1], (IMetric)state[2], (PublishDataSourceContext)state[3], (IDatasource)state[4], (JoinPoint)state[5]);
          return null;
     }
}
