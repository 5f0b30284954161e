/*
 * Lets around advice proceed into the insertFile body, reading target, file path, name and join
 * point from the captured state and boxing the returned long id.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RepositoryServiceImpl$AjcClosure5 extends AroundClosure {
   public RepositoryServiceImpl$AjcClosure5(Object[] args) {
       super(args);
   }

   public Object run(Object[] args) {
       Object[] state = this.state;
       return Conversions.longObject(RepositoryServiceImpl.insertFile_aroundBody4((RepositoryServiceImpl)state[0], (String)state[1], (String)state[2], (JoinPoint)state[3]));
   }
}
