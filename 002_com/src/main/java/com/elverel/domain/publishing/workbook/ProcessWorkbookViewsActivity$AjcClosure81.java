/*
 * Lets around advice proceed into processDeletedViews_aroundBody80 from the captured state array,
 * answering null because the body returns nothing.
 */
package com.elverel.domain.publishing.workbook;

import com.elverel.domain.search.IPendingItemsTracker;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.HashSet;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure81 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure81(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // Slots 0 and 1 are both cast to ProcessWorkbookViewsActivity, so the body takes two
      // activity references ahead of the tracker, the user, the HashSet and the join point; a
      // reordered array fails at a cast.
      ProcessWorkbookViewsActivity.processDeletedViews_aroundBody80(
            (ProcessWorkbookViewsActivity) state[0], (ProcessWorkbookViewsActivity) state[1],
            (IPendingItemsTracker) state[2], (IAuthenticatedUser) state[3], (HashSet) state[4],
            (JoinPoint) state[5]);
      return null;
   }
}
