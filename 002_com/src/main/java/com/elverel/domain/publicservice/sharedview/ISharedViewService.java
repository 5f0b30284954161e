package com.elverel.domain.publicservice.sharedview;

import com.elverel.domain.exception.MissingDataException;
import com.elverel.domain.publicservice.sharedview.entity.SharedView;

import java.util.List;

public interface ISharedViewService {
    void saveSharedView(SharedView sharedView);

    void updateAccessedAt(String guid) throws MissingDataException;

    /**
     * @param guid The guid associated with the SharedView to find.
     * @throws MissingDataException If the specified guid does not exist.
     */
    GetSharedViewResponse getSharedViewResponse(String guid) throws MissingDataException;

    /**
     * Like the other guid-based calls, it declares MissingDataException for a guid that cannot be
     * resolved.
     */
    void setStaticImageGenerated(String guid) throws MissingDataException;

    /**
     * The parameters are boxed Integers, so callers can pass null. The implementation decides what
     * a null limit, site or view means. The result is also a boxed Integer.
     */
    Integer reapSharedViews(Integer maxToKeepPerView, Integer siteId, Integer baseViewId);

    /**
     * No-argument overload; unlike the overload with a limit, it returns nothing.
     */
    void reapSharedViews();

    List<SharedView> findByView(int baseViewId);

    SharedView findById(int id);

    void deleteByUser(Integer id);

    /**
     * Finds an SharedView based on the guid and if it is not found throws a MissingDataException.
     * 
     * @param guid The guid associated with the SharedView to find.
     * @return The SharedView corresponding to the specified guid.
     * @throws MissingDataException If the specified guid does not exist.
     */
    SharedView findSharedViewByGuid(String guid) throws MissingDataException;
}
