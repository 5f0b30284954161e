package com.elverel.api.rest.broadcast;

import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.user.IAuthenticatedUser;

/**
 * REST entry points for broadcast views, each taking the calling user. The viewLuid strings are
 * expected in UUID text form. putBroadcastView takes a Boolean overwrite, so callers may pass null
 * when they gave no confirmation.
 */
public interface IRestApiBroadcastAppService {

    /**
     * Validates the broadcastViewSend request body, and broadcasts the view.
     *
     * @param authUser      a representation of the calling user
     * @param tsRequest     a tsRequest that contains the BroadcastViewSendType Parameters under BroadcastViewSend
     * @param overwrite     overwrite confirmation, only for case when broadcasting is already enabled on a view
     * @return              a tsResponse object containing the broadcast view
     */
    TsResponse putBroadcastView(IAuthenticatedUser authUser, TsRequest tsRequest, Boolean overwrite);


    /**
     * Lists all broadcast views associated with a site.
     *
     * @param authUser      a representation of the calling user
     * @return              a tsResponse object containing an array of all broadcast views on the site.
     */
    TsResponse listBroadcastViews(IAuthenticatedUser authUser);


    /**
     * Get data for the view's broadcast.
     *
     * @param authUser      a representation of the calling user
     * @param viewLuid      id of the view to get a broadcast from
     * @return              the broadcast view associated with the luid
     */
    TsResponse getBroadcastView(IAuthenticatedUser authUser, String viewLuid);


    /**
     * Deletes a single broadcast view
     *
     * @param authUser      a representation of the calling user
     * @param viewLuid      luid of the view whose broadcast is being deleted
     */
    void deleteBroadcastView(IAuthenticatedUser authUser, String viewLuid);

}
