package com.elverel.api.webclient.viewmodels.predictiveModels;

import com.elverel.api.webclient.viewmodels.UserViewModel;

import java.util.List;

/**
 * View Model for a collection of Predictive Models. This also includes a list of the owners found in the predictive
 * models collection.
 */
public class PredictiveModelListViewModel
{
   /**
    * Constructor of the PredictiveModelListViewModel
    *
    * @param totalCount       total count of items
    * @param moreItems        determines whether server contains more items
    * @param predictiveModels collection of {@link PredictiveModelViewModel predictive model view models}
    * @param users            collection of {@link UserViewModel users} representing owners of the model
    * @param projects         collection of {@link String projects} containing the predictive models
    */
   public PredictiveModelListViewModel(int totalCount, boolean moreItems,
                                       List<PredictiveModelViewModel> predictiveModels,
                                       List<UserViewModel> users,
                                       List<String> projects)
   {
      // The lists are held as given, not copied, and null lists are kept.
      m_totalCount = totalCount;
      m_moreItems = moreItems;
      m_predictiveModels = predictiveModels;
      m_users = users;
      m_projects = projects;
   }

   /**
    * Nothing checks that this value agrees with the size of predictiveModels.
    */
   public int getTotalCount()
   {
      return m_totalCount;
   }

   /**
    * Under bean naming this is the "moreItems" property.
    */
   public boolean isMoreItems()
   {
      return m_moreItems;
   }

   public List<PredictiveModelViewModel> getPredictiveModels()
   {
      return m_predictiveModels;
   }

   public List<UserViewModel> getUsers()
   {
      return m_users;
   }

   /**
    * Projects are plain strings, unlike users, which are view models.
    */
   public List<String> getProjects()
   {
      return m_projects;
   }

   private final int m_totalCount;
   private final boolean m_moreItems;
   private final List<PredictiveModelViewModel> m_predictiveModels;
   private final List<UserViewModel> m_users;
   private final List<String> m_projects;
}
