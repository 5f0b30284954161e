/*
 * Builds the REST response view models for broadcasts from IBroadcast domain objects, using one
 * shared generated ObjectFactory. createBroadcastViewType maps one broadcast into a view with its
 * nested workbook and public URL. The two response methods wrap either one such element or a list
 * of them in a TsResponse, and only the list response gets pagination data.
 */
package com.elverel.api.rest.broadcast;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.elverel.api.rest.impl.ViewModelObjectFactory;
import com.elverel.api.rest.viewmodels.BroadcastViewListType;
import com.elverel.api.rest.viewmodels.BroadcastViewType;
import com.elverel.api.rest.viewmodels.ObjectFactory;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.api.rest.viewmodels.ViewType;
import com.elverel.api.rest.viewmodels.WorkbookType;
import com.elverel.domain.PagingParams;
import com.elverel.domain.broadcast.IBroadcast;

import java.util.List;

final class BroadcastViewModelObjectFactory {

    /**
     * Shared by all the static helpers; the private constructor below stops the class from being
     * instantiated.
     */
    private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();

    private BroadcastViewModelObjectFactory() {}

    static TsResponse createBroadcastViewResponse(IBroadcast broadcast) {
        final BroadcastViewType broadcastViewType = createBroadcastViewType(broadcast);
        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setBroadcastView(broadcastViewType);
        return responseViewModel;
    }

    static TsResponse createBroadcastViewListResponse(List<IBroadcast> broadcasts) {
        // Iterables.transform returns a lazy view, so copying it into an ImmutableList runs the
        // conversion once, here, before the elements are added to the list type.
        final List<BroadcastViewType> broadcastViewTypes = ImmutableList.copyOf(Iterables.transform(broadcasts, BroadcastViewModelObjectFactory::createBroadcastViewType));

        final BroadcastViewListType broadcastViewListType = OBJECT_FACTORY.createBroadcastViewListType();
        broadcastViewListType.getBroadcast().addAll(broadcastViewTypes);

        TsResponse responseViewModel = OBJECT_FACTORY.createTsResponse();
        responseViewModel.setBroadcastViews(broadcastViewListType);
        // Reports every broadcast as one page: page size is the list length, floored at 1 so an
        // empty list still gets a nonzero size, and the total is the list length. For 3 broadcasts
        // this gives PagingParams(0, 3) with total 3; for none it gives PagingParams(0, 1) with
        // total 0.
        ViewModelObjectFactory.addPagination(responseViewModel, new PagingParams(0, Math.max(1, broadcasts.size())), broadcasts.size());

        return responseViewModel;
    }

    // Helper to convert a Broadcast into a BroadcastViewType response type element.
    static BroadcastViewType createBroadcastViewType(IBroadcast broadcast) {
        final WorkbookType workbookType = OBJECT_FACTORY.createWorkbookType();
        // Calling toString on the luids throws NullPointerException if the broadcast has no
        // workbook or view luid.
        workbookType.setId(broadcast.getWorkbookLuid().toString());
        workbookType.setName(broadcast.getBroadcastWorkbookName());

        final ViewType viewType = OBJECT_FACTORY.createViewType();
        viewType.setId(broadcast.getViewLuid().toString());
        viewType.setName(broadcast.getBroadcastViewName());
        viewType.setWorkbook(workbookType);

        final BroadcastViewType broadcastViewType =  OBJECT_FACTORY.createBroadcastViewType();
        broadcastViewType.setView(viewType);
        broadcastViewType.setUrl(broadcast.getPublicFacingUrl());

        return broadcastViewType;
    }
}
