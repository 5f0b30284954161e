/*
 * Lets around advice proceed into the getOrphanedRecords body, taking the target from run's
 * arguments and returning the body's list as is.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.runtime.internal.AroundClosure;

public class RepositoryServiceImpl$AjcClosure13 extends AroundClosure {
   public RepositoryServiceImpl$AjcClosure13(Object[] args) {
       super(args);
   }

   public Object run(Object[] args) {
       Object[] state = this.state;
       return RepositoryServiceImpl.getOrphanedRecords_aroundBody12((RepositoryServiceImpl)args[0]);
   }
}
