/*
 * Resumes an intercepted ISite getId call for AspectJ around advice.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.site.ISite;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PublishWorkbookAction$AjcClosure289 extends AroundClosure {
   public PublishWorkbookAction$AjcClosure289(Object[] state) {
      super(state);
   }

   public Object run(Object[] args) {
      Object[] state = super.state;
      PublishWorkbookAction action = (PublishWorkbookAction)state[0];
      ISite site = (ISite)state[1];
      JoinPoint joinPoint = (JoinPoint)state[2];
      // Conversions.intObject turns the int site id into an Integer, since AroundClosure.run has
      // an Object result. A site id of 3 reaches the advice as Integer 3.
      return Conversions.intObject(PublishWorkbookAction.getId_aroundBody288(action, site, joinPoint));
   }
}
