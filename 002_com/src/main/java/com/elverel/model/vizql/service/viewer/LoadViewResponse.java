/*
 * Gathers the results of loading a view. The setup, ensure and fetch responses are fixed at
 * construction, while the retrieve mode, draft info and offline bootstrap payload stay mutable.
 */
package com.elverel.model.vizql.service.viewer;

import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.service.session.SetupForViewResponse;
import com.elverel.model.vizql.service.viewer.workbookpayload.FetchViewResponse;
import com.elverel.model.vizql.session.VizqlRetrieveMode;

import java.util.List;

public class LoadViewResponse
{
    public final SetupForViewResponse setupForViewResponse;
    public final EnsureResponse ensureResponse;
    public final FetchViewResponse fetchViewResponse;
    /**
     * The constructor does not set this, so it stays null until a caller assigns it.
     */
    public List<byte[]> offlineBootstrapResponse;
    public VizqlRetrieveMode workbookRetrieveMode;
    public LoadViewDraftInfo draftInfo;

    public LoadViewResponse(SetupForViewResponse setupForViewResponse, EnsureResponse ensureResponse, FetchViewResponse fetchViewResponse,
                            VizqlRetrieveMode workbookRetrieveMode, LoadViewDraftInfo draftInfo)
    {
        this.setupForViewResponse = setupForViewResponse;
        this.ensureResponse = ensureResponse;
        this.fetchViewResponse = fetchViewResponse;
        this.workbookRetrieveMode = workbookRetrieveMode;
        this.draftInfo = draftInfo;
    }
}
