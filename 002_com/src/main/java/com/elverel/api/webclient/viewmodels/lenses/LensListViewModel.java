/*
 * Carries a list of lenses for a list view together with the users, projects and favorite set the
 * list refers to. The collections are stored by reference in public final fields.
 */
package com.elverel.api.webclient.viewmodels.lenses;

import com.elverel.api.webclient.viewmodels.ProjectNameViewModel;
import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class LensListViewModel
{
    public LensListViewModel(
            Integer totalCount,
            List<LensViewModel> lenses,
            Collection<UserViewModel> users,
            Collection<ProjectNameViewModel> projects,
            Set<String> favorites)
    {
        this.totalCount = totalCount;
        this.lenses = lenses;
        this.users = users;
        this.projects = projects;
        this.favorites = favorites;
    }

    /**
     * This is boxed, so null is possible, and it is passed in separately from lenses, so nothing
     * here ties it to lenses.size().
     */
    public final Integer totalCount;

    public final List<LensViewModel> lenses;

    public final Collection<UserViewModel> users;

    public final Collection<ProjectNameViewModel> projects;

    public final Set<String> favorites;
}
