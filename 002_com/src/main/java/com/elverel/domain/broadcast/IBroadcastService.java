package com.elverel.domain.broadcast;

import com.vallalor.microservices.context.v1.IActor;

import java.util.List;
import java.util.UUID;

/**
 * IBroadcastService provides a mapping between a workbook (specifically, a view) and a
 * broadcast workbook (collection of broadcasted views.)
 */
public interface IBroadcastService {
    /**
     * Adds a new mapping between a view and a broadcast view. If entry already
     * exists, the overwrite option decides whether the existing entry gets replaced.
     *
     * @param actor           The current user.
     * @param siteLuid        The site luid.
     * @param viewLuid        The view luid.
     * @param broadcastViewName The broadcast view name.
     * @param broadcastWorkbookName The broadcast workbook name.
     * @param overwrite       if true then overwrite the existing entry, if there is one
     * @return                The added broadcast object.
     */
    IBroadcast putBroadcastView(IActor actor, UUID siteLuid, UUID viewLuid, String broadcastViewName, String broadcastWorkbookName, Boolean overwrite, Boolean enabled, Boolean upsert);

    /**
     * List all broadcasts for a specific site.
     *
     * @param siteLuid The site id.
     * @return         All broadcasts for this site, if they exist.
     */
    List<IBroadcast> listBroadcastViews(UUID siteLuid);

    /**
     * For a specific view, get its associated broadcast.
     *
     * @param siteLuid The site luid
     * @param viewLuid The view luid
     * @return         the broadcast object (if it exists)
     */
    IBroadcast getBroadcastView(UUID siteLuid, UUID viewLuid);

    /**
     * For a specific view, delete its associated broadcast.
     *
     * @param siteLuid   The site luid
     * @param viewLuid   The view luid
     */
    void deleteBroadcastView(UUID siteLuid, UUID viewLuid);
}
