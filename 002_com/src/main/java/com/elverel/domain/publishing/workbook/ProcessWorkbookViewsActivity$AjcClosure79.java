/*
 * Lets around advice proceed into recordTagUsage_aroundBody78 from the captured state array;
 * because the body returns nothing, run answers null.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.content.IUsageService;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ProcessWorkbookViewsActivity$AjcClosure79 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure79(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slot 3 holds the int argument boxed, and Conversions.intValue unboxes it; the other slots
      // are cast, in order, to the usage service, user, string and join point.
      ProcessWorkbookViewsActivity.recordTagUsage_aroundBody78((ProcessWorkbookViewsActivity) state[0],
            (IUsageService) state[1], (IAuthenticatedUser) state[2], Conversions.intValue(state[3]),
            (String) state[4], (JoinPoint) state[5]);
      // The null return fills run's Object result for the void body.
      return null;
   }
}
