/*
 * Gathers the workbook-specific observers and the type-agnostic content observers that are
 * registered as beans. The generic superclass sends workbook change metadata to both groups.
 */
package com.elverel.domain.content.workbooks.observers;

import com.elverel.domain.content.workbooks.metadata.IWorkbookChangeMetadata;
import com.elverel.domain.observers.AbstractContentObservationSupport;
import com.elverel.domain.observers.IContentChangeObserver;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Collects all registered observers and manages sending change
 * notifications to the observers for workbook documents.
 */
@Component
public class WorkbookChangesObservationSupport
   extends AbstractContentObservationSupport<IWorkbookChangeMetadata, IWorkbookChangesObserver>
{
   /**
    * Both collections are optional, so this component can still be created when no beans of either
    * observer type are registered.
    */
   @Autowired
   public WorkbookChangesObservationSupport(@Autowired(required=false) Collection<IWorkbookChangesObserver> typeSpecificObservers,
                                            @Autowired(required=false) Collection<IContentChangeObserver> typeAgnosticObservers)
   {
        super(typeSpecificObservers, typeAgnosticObservers);
   }

}
