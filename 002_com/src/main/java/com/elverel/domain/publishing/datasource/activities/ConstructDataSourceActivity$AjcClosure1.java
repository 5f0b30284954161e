/*
 * Lets the transaction aspect's around advice run the init body: run takes the activity from the
 * first slot of its argument array, calls init_aroundBody0 on it and returns null because init is
 * void.
 */
package com.elverel.domain.publishing.datasource.activities;

import org.aspectj.runtime.internal.AroundClosure;

public class ConstructDataSourceActivity$AjcClosure1 extends AroundClosure {
     public ConstructDataSourceActivity$AjcClosure1(Object[] os) {
          super(os);
     }

     public Object run(Object[] os) {
          Object[] state = this.state;
          ConstructDataSourceActivity.init_aroundBody0((ConstructDataSourceActivity)os[0]);
          return null;
     }
}
