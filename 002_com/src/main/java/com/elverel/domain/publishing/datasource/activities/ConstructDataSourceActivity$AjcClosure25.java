/*
 * Packages the setSite sub-call for the publishing monitoring aspect. run reads the activity, the
 * context, the site and the join point from state, and returns whatever context.setSite gives
 * back. The caller ignores that value and later reads the site again through context.getSite().
 */
package com.elverel.domain.publishing.datasource.activities;

import com.elverel.domain.publishing.datasource.PublishDataSourceContext;
import com.elverel.domain.site.ISite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure25 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure25(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          PublishDataSourceContext context = ConstructDataSourceActivity.setSite_aroundBody24((ConstructDataSourceActivity)state[0], (PublishDataSourceContext)state[1], (ISite)state[2], (JoinPoint)state[3]);
          return context;
     }
}
