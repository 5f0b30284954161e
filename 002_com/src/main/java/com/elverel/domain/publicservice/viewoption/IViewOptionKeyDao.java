package com.elverel.domain.publicservice.viewoption;

import com.elverel.core.basedao.IBaseDao;
import com.elverel.domain.publicservice.viewoption.entity.ViewOptionKey;

import java.util.List;

/**
 * Data access object to manipulate the ViewOptionKey entities
 */

public interface IViewOptionKeyDao extends IBaseDao<ViewOptionKey> {

    /**
     * Finds a view option by its name.
     * 
     * @param name
     *            the name of the view option to find
     */
    ViewOptionKey findByName(String name);

    /**
     * Fetches all view options.
     * 
     * @return an unmodifiable list of view options in the database. Do not modify! An
     *         UnsupportedOperationException will be thrown if you do.
     */
    List<ViewOptionKey> fetchAll();
}
