/*
 * Another proceed path into the insertFile body: the target comes from run's arguments, while
 * path, name and join point come from captured state, and the long result is boxed.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RepositoryServiceImpl$AjcClosure7 extends AroundClosure {
   public RepositoryServiceImpl$AjcClosure7(Object[] args) {
       super(args);
   }

   public Object run(Object[] args) {
       Object[] state = this.state;
       return Conversions.longObject(RepositoryServiceImpl.insertFile_aroundBody6((RepositoryServiceImpl)args[0], (String)state[1], (String)state[2], (JoinPoint)state[3]));
   }
}
