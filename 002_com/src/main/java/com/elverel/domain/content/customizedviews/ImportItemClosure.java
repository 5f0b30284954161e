/*
 * Innermost closure of the import chain: the transaction advice invokes run, which calls
 * CustomizedViewType.importItem and returns the new data id, or null when an ignorable error was
 * skipped.
 */
package com.elverel.domain.content.customizedviews;

import com.elverel.sos.IAccess;
import com.elverel.sos.interfaces.ISosSiteContext;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ImportItemClosure extends AroundClosure
{

   /**
    * Constructor for the ImportItemClosure.
    * @param state the bound arguments of the import call
    */
   public ImportItemClosure(Object[] state)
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
      // The instance is read from args[0], while state holds site context, access, id, file, item
      // type and boxed continueOnIgnorableErrors at indexes 1 to 6.
      return CustomizedViewType.importItem((CustomizedViewType) args[0], (ISosSiteContext) state[1],
                                                   (IAccess) state[2], (String) state[3], (File) state[4], (IAccess.ItemType) state[5],
                                                    Conversions.booleanValue(state[6]), (JoinPoint) state[7]);
   }
}
