/*
 * Innermost closure of the export chain: when the transaction advice invokes run, it calls
 * CustomizedViewType.exportItem and returns the exported file.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExportItemClosure extends AroundClosure
{

   /**
    * Constructor for the ExportItemClosure.
    * @param state the bound arguments of the export call
    */
   public ExportItemClosure(Object[] state)
   {
      super(state);
   }

   /* (non-Java doc)
    * @see org.aspectj.runtime.internal.AroundClosure#run(java.lang.Object[])
    */
   @Override
   public Object run(Object[] args)
   {
      Object[] state = this.state;
      // Takes the instance from args[0], as passed in by the advice, and the rest from state,
      // unboxing isVirtual from state[4].
      return CustomizedViewType.exportItem((CustomizedViewType) args[0], (ISosSiteContext) state[1],
                                           (IAccess) state[2], (String) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
   }
}
