/*
 * Holds the action info view models returned by getActions; the no-argument constructor starts an
 * empty mutable list, while the other keeps the caller's list itself, so later changes to it show
 * through.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.ArrayList;
import java.util.List;

public class ActionInfoListViewModel
{
    private final List<IActionInfoViewModel> m_actionInfoViewModels;

    public ActionInfoListViewModel()
    {
        m_actionInfoViewModels = new ArrayList<IActionInfoViewModel>();
    }

    public ActionInfoListViewModel(final List<IActionInfoViewModel> actionInfoViewModels)
    {
        m_actionInfoViewModels = actionInfoViewModels;
    }

    public List<IActionInfoViewModel> getActions()
    {
        return m_actionInfoViewModels;
    }
}
