/*
 * Outer closure of the import chain, handed to the transaction logger aspect; its run calls
 * CustomizedViewType.importItemInTransaction, which wraps an ImportItemClosure in the transaction
 * advice before the import body runs.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ImportItemInTransactionClosure extends AroundClosure
{

   /**
    * Constructor for the ImportItemInTransactionClosure.
    * @param state the bound arguments of the import call
    */
   public ImportItemInTransactionClosure(Object[] state)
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
      // All eight values come from state, with the instance at index 0 and the join point last;
      // index 6 is unboxed to a boolean.
      return CustomizedViewType.importItemInTransaction((CustomizedViewType) state[0], (ISosSiteContext) state[1],
                                                        (IAccess) state[2], (String) state[3], (File) state[4],
                                                        (IAccess.ItemType) state[5], Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
   }
}
