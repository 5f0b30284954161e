/*
 * Wraps the captured arguments of getFile so around advice can proceed into its body; getFile
 * returns nothing, so run always returns null.
 */
package com.elverel.model.repository.service.impl;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RepositoryServiceImpl$AjcClosure11 extends AroundClosure {
   public RepositoryServiceImpl$AjcClosure11(Object[] args) {
       super(args);
   }

   public Object run(Object[] args) {
       Object[] state = this.state;
       RepositoryServiceImpl.getFile_aroundBody10((RepositoryServiceImpl)args[0], (String)state[1], Conversions.longValue(state[2]));
       return null;
   }
}
