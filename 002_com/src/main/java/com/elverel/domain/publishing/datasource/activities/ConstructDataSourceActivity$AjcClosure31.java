/*
 * Outer wrapper of constructDataSource, handed to the transaction aspect's around advice so the
 * body runs inside the read-only transaction. run takes the activity from its argument array, and
 * the metric, context, Optional and join point from state slots 1 to 4. It then calls
 * constructDataSource_aroundBody30, which adds the monitoring layer before the body runs.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure31 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure31(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          Datasource datasource = ConstructDataSourceActivity.constructDataSource_aroundBody30((ConstructDataSourceActivity)os[0], (IMetric)state[1], (PublishDataSourceContext)state[2], (Optional)state[3], (JoinPoint)state[4]);
          return datasource;
     }
}
