package com.elverel.domain.publishing.workbook;

import com.vallalor.publishing.metrics.contracts.IMetric;
import com.elverel.core.localization.LanguageCode;

import java.util.List;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ValidateWorkbookActivity$AjcClosure87 extends AroundClosure {
   public ValidateWorkbookActivity$AjcClosure87(Object[] os) {
      super(os);
   }

   public Object run(Object[] os) {
      Object[] state = this.state;
      // The target instance is read from os[0], while every other value comes from state. Slot 3
      // is unboxed to a primitive int with Conversions.intValue. No JoinPoint slot is passed.
      ValidateWorkbookActivity.verifyDataServerDataSources_aroundBody86((ValidateWorkbookActivity)os[0], (IMetric)state[1], (List)state[2], Conversions.intValue(state[3]), (String)state[4], (LanguageCode)state[5]);
      return null;
   }
}
