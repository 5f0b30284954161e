/*
 * Holds one page of data connections together with lists of related datasources, workbooks,
 * projects and users. totalCount and moreItems carry paging state. Every list reference is stored
 * as passed, with no copying and no replacement of null. Workbooks are carried as plain id and
 * name pairs rather than as a full workbook view.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class DataConnectionListViewModel {
    public final Integer totalCount;
    public final boolean moreItems;
    public final List<DataConnectionViewModel> dataConnections;
    public final List<DatasourceNameViewModel> datasources;
    public final List<IdNameViewModel> workbooks;
    public final List<ProjectNameViewModel> projects;
    public final List<UserViewModel> users;

    public DataConnectionListViewModel(Integer totalCount, boolean moreItems, List<DataConnectionViewModel> dataConnections,
            List<DatasourceNameViewModel> datasources, List<IdNameViewModel> workbooks, List<ProjectNameViewModel> projects,
            List<UserViewModel> users) {
        this.totalCount = totalCount;
        this.moreItems = moreItems;
        this.dataConnections = dataConnections;
        this.datasources = datasources;
        this.workbooks = workbooks;
        this.projects = projects;
        this.users = users;
    }
}
