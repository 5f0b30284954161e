/*
 * Lets around advice proceed into createOrUpdateViewsAndAssociatedEntities_aroundBody88 by
 * unpacking the eight-slot state array from AroundClosure; the body is void, so run returns null.
 */
package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.domain.content.workbooks.entity.Workbook;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ProcessWorkbookViewsActivity$AjcClosure89 extends AroundClosure {

   public ProcessWorkbookViewsActivity$AjcClosure89(Object[] args) {
      super(args);
   }

   public Object run(Object[] args) {
      Object[] state = this.state;
      // The slot order is target, publish context, workbook, list, date, Optional, metric and join
      // point. The List and the Optional are cast raw, and any shift in this order breaks a cast.
      ProcessWorkbookViewsActivity.createOrUpdateViewsAndAssociatedEntities_aroundBody88(
            (ProcessWorkbookViewsActivity) state[0], (IPublishWorkbookContext) state[1],
            (Workbook) state[2], (List) state[3], (Date) state[4], (Optional) state[5], (IMetric) state[6],
            (JoinPoint) state[7]);
      return null;
   }
}
