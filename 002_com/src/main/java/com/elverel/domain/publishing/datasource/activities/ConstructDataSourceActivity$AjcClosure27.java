/*
 * Packages the createOrUpdateDatasource sub-call for the publishing monitoring aspect; this is the
 * last step of the body. State holds the activity, the target, the metric, the context, the
 * still-wrapped Optional of the existing datasource and the join point. run passes them in that
 * order to createOrUpdateDatasource_aroundBody26 and returns the Datasource, which becomes the
 * result of constructDataSource.
 */
package com.elverel.domain.publishing.datasource.activities;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.datasources.entity.Datasource;
import com.elverel.domain.publishing.datasource.PublishDataSourceContext;

import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure27 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure27(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          Datasource datasource = ConstructDataSourceActivity.createOrUpdateDatasource_aroundBody26((ConstructDataSourceActivity)state[0], (ConstructDataSourceActivity)state[1], (IMetric)state[2], (PublishDataSourceContext)state[3], (Optional)state[4], (JoinPoint)state[5]);
          return datasource;
     }
}
