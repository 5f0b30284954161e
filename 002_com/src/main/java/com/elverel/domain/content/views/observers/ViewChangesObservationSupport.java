/*
 * Spring component that hands view-specific and generic content-change observers to the shared
 * observation base, and supplies static factories for the metadata those observers receive. Each
 * factory starts from createBuilderWithBaseInput, which fills in the shared fields, then adds the
 * event type for its case before building.
 */
package com.elverel.domain.content.views.observers;

import com.elverel.domain.content.views.IView;
import com.elverel.domain.content.views.entity.View;
import com.elverel.domain.content.views.metadata.IViewChangeMetadata;
import com.elverel.domain.content.views.metadata.ViewChangeMetadata;
import com.elverel.domain.content.views.metadata.ViewLifeCycleEventType;
import com.elverel.domain.observers.AbstractContentObservationSupport;
import com.elverel.domain.observers.IContentChangeMetadata;
import com.elverel.domain.observers.IContentChangeObserver;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ViewChangesObservationSupport extends AbstractContentObservationSupport<IViewChangeMetadata, IViewChangesObserver> {

    @Autowired
    public ViewChangesObservationSupport(@Autowired(required = false) final Collection<IViewChangesObserver> typeSpecificObservers, @Autowired(required = false) final Collection<IContentChangeObserver> typeAgnosticObservers) {
        super(typeSpecificObservers, typeAgnosticObservers);
    }

    /**
     * The only factory that also sets the generic content event type, to Delete, so generic
     * observers see a delete rather than the builder's Special default.
     */
    public static IViewChangeMetadata buildViewChangeMetaDataForDelete(final IAuthenticatedUser authenticatedUser,
                                                                       final String siteLuid,
                                                                       final View viewEntity) {
        return createBuilderWithBaseInput(authenticatedUser, siteLuid, viewEntity)
            .withChangeEventType(ViewLifeCycleEventType.Delete)
            .withContentEventType(IContentChangeMetadata.ContentLifeCycleEventType.Delete)
            .build();
    }

    /**
     * The content event type is left at Special; only the view-level type says Publish.
     */
    public static IViewChangeMetadata buildViewChangeMetaDataForPublish(final IAuthenticatedUser authenticatedUser,
                                                                        final String siteLuid,
                                                                        final View viewEntity) {
        return createBuilderWithBaseInput(authenticatedUser, siteLuid, viewEntity)
                .withChangeEventType(ViewLifeCycleEventType.Publish)
                .build();
    }

    /**
     * Records the name the view had before the update, so observers can compare it with the view's
     * current name; the content event type stays Special.
     */
    public static IViewChangeMetadata buildViewChangeMetaDataForUpdate(final IAuthenticatedUser authenticatedUser,
                                                                       final String siteLuid,
                                                                       final View viewEntity,
                                                                       final String oldName) {
        return createBuilderWithBaseInput(authenticatedUser, siteLuid, viewEntity)
                .withChangeEventType(ViewLifeCycleEventType.Update)
                .withOldName(oldName).build();
    }

    private static ViewChangeMetadata.ViewChangeMetadataBuilder createBuilderWithBaseInput(final IAuthenticatedUser user,
                                                                                           final String siteLuid,
                                                                                           final View viewEntity) {
        // Fully qualified because the entity class is imported under the same simple name View;
        // the domain view wraps the entity with an empty set as its second argument.
        IView view = new com.elverel.domain.content.views.View(viewEntity, Collections.emptySet());
        // The timestamp is taken when the builder is created, so every factory stamps the moment
        // of the call.
        return new ViewChangeMetadata.ViewChangeMetadataBuilder()
                .withView(view)
                .withUser(user)
                .withSiteLuid(siteLuid)
                .withChangeDateTime(new Date());
    };
}
