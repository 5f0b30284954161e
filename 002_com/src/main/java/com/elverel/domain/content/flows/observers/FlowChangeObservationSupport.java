/*
 * Registers every Spring bean implementing IFlowChangeObserver with the shared observation support
 * for flow-change metadata; because injection is optional, construction does not fail when no such
 * observer bean exists.
 */
package com.elverel.domain.content.flows.observers;

import com.elverel.domain.content.flows.metadata.IFlowChangeMetadata;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FlowChangeObservationSupport extends
    AbstractObservationSupport<IFlowChangeMetadata, IFlowChangeObserver>
{
    @Autowired
    public FlowChangeObservationSupport (
        @Autowired( required=false )Collection<IFlowChangeObserver> observers )
    {
        super(observers);
    }
}
