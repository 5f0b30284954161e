/*
 * Holds one page of tables and the containers they belong to, with a total count and a flag for
 * further items, all in public final fields.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.List;

/**
 * Captures a list of tables and their containers.
 */
public class TableListViewModel
{
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<TableViewModel> tables;
    public final List<ContainerViewModel> containers;

    /**
     * When no containers are given, containers is set to a new empty list, so it is never null on
     * this path.
     */
    public TableListViewModel(Integer totalCount, boolean moreItems, List<TableViewModel> tables)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.tables = tables;
        this.containers = new ArrayList<>();
    }

    /**
     * The container list is used as passed, null included.
     */
    public TableListViewModel(Integer totalCount, boolean moreItems, List<TableViewModel> tables, List<ContainerViewModel> containerViewModelList)
    {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.tables = tables;
        this.containers = containerViewModelList;
    }

}
