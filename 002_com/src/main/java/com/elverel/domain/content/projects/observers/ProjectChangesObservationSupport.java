/*
 * Spring component that binds the generic observation support to project-change metadata and
 * IProjectChangesObserver beans. The constructor is explicitly @Autowired.
 */
package com.elverel.domain.content.projects.observers;

import com.elverel.domain.content.projects.metadata.IProjectChangeMetadata;
import com.elverel.domain.observers.AbstractObservationSupport;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProjectChangesObservationSupport extends AbstractObservationSupport<IProjectChangeMetadata, IProjectChangesObserver>
{
    @Autowired
    public ProjectChangesObservationSupport(@Autowired(required = false) Collection<IProjectChangesObserver> observers)
    {
        super(observers);
    }
}
