/*
 * Holds one page of databases with optional containers, with totalCount and moreItems carrying
 * paging state.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.List;

public class DatabaseListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<DatabaseViewModel> databases;
    public final List<ContainerViewModel> containers;

    /**
     * References are stored as passed, so a null containers argument stays null with this
     * constructor.
     */
    public DatabaseListViewModel(Integer totalCount, boolean moreItems, List<DatabaseViewModel> databases, List<ContainerViewModel> containers) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.databases = databases;
        this.containers = containers;
    }

    /**
     * Without containers the field defaults to a new empty ArrayList, so containers is never null
     * when this constructor is used.
     */
    public DatabaseListViewModel(Integer totalCount, boolean moreItems, List<DatabaseViewModel> databases) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.databases = databases;
        this.containers = new ArrayList<>();
    }
}
