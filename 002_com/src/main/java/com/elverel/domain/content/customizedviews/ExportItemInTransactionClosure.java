/*
 * Outer closure of the export chain: the transaction logger aspect invokes run, which calls
 * CustomizedViewType.exportItemInTransaction to run the export inside the transaction advice.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ExportItemInTransactionClosure extends AroundClosure
{

   /**
    * Constructor for the ExportItemInTransactionClosure.
    * @param state the bound arguments of the export call
    */
   public ExportItemInTransactionClosure(Object[] state)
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
      // Unlike the inner closure, every argument, the instance included, comes from state, laid
      // out as instance, site context, access, id, boxed isVirtual and join point.
      return CustomizedViewType.exportItemInTransaction((CustomizedViewType) state[0], (ISosSiteContext) state[1],
                                                   (IAccess) state[2], (String) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
   }
}
