/*
 * Groups one page of data role view models with a total count and the related users, projects,
 * favorites and containers, storing each reference exactly as it is passed in.
 */
package com.elverel.api.webclient.viewmodels.dataRoles;

import com.elverel.api.webclient.viewmodels.ContainerViewModel;
import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class DataRoleListViewModel {
    /**
     * Kept boxed, so a null count is stored without error.
     */
    public final Integer totalCount;
    public final List<DataRoleViewModel> dataRoles;
    public final Collection<UserViewModel> users;
    public final Collection<ProjectNameViewModel> projects;
    public final Set<String> favorites;
    public final Collection<ContainerViewModel> containers;

public DataRoleListViewModel(
      Integer totalCount, List<DataRoleViewModel> dataRoles,
      Collection<UserViewModel> users,
      Collection<ProjectNameViewModel> projects, Set<String> favorites, 
      Collection<ContainerViewModel> containers) {
    this.totalCount = totalCount;
    this.dataRoles = dataRoles;
    this.users = users;
    this.projects = projects;
    this.favorites = favorites;
    this.containers = containers;
  }

}
