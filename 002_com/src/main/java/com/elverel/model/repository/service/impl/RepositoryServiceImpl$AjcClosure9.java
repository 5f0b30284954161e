/*
 * Lets around advice proceed into the get body, taking the target from run's arguments and
 * unboxing the captured id to a long.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RepositoryServiceImpl$AjcClosure9 extends AroundClosure {
   public RepositoryServiceImpl$AjcClosure9(Object[] args) {
       super(args);
   }

   public Object run(Object[] args) {
       Object[] state = this.state;
       return RepositoryServiceImpl.get_aroundBody8((RepositoryServiceImpl)args[0], Conversions.longValue(state[1]));
   }
}
