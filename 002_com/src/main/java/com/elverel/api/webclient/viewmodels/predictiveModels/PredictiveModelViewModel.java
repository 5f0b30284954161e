package com.elverel.api.webclient.viewmodels.predictiveModels;

import com.elverel.api.webclient.viewmodels.predictiveModels.common.PredictiveModelCommonContentAttributes;

/**
 * View Model of the {@link com.elverel.domain.content.favorites.models.IPredictiveModel Predictive Model}.
 * This View model extends the {@link PredictiveModelCommonContentAttributes} attributes
 * by {@link PredictiveModelViewModel#m_id Id}, {@link PredictiveModelViewModel#m_luid Locally unique identifier (LUID)} and
 * {@link PredictiveModelViewModel#m_ownerId Id of the owner}
 */
public class PredictiveModelViewModel extends PredictiveModelCommonContentAttributes
{
   /**
    * Constructor of the PredictiveModelViewModel
    *
    * @param updatedAt   timestamp of the last update of the predictive model
    * @param createdAt   timestamp of the creation of the predictive model
    * @param name        name of the predictive model
    * @param description description of the predictive model
    * @param id          Id of the predictive model
    * @param luid        Locally unique identifier (LUID) of the predictive model
    * @param ownerId     Id of the owner of the predictive model
    * @param projectId   Id of the project containing predictive model
    */
   @SuppressWarnings("PMD.ExcessiveParameterList")
   public PredictiveModelViewModel(String updatedAt, String createdAt, String name, String description, String id,
                                   String luid,
                                   String ownerId, String projectId)
   {
      // updatedAt arrives first but is passed second, matching the superclass order of createdAt
      // and updatedAt. This class is registered in the base class under the type name
      // "PredictiveModelViewModel". Changing that name string changes the JSON type id.
      super(createdAt, updatedAt, name, description);
      m_id = id;
      m_luid = luid;
      m_ownerId = ownerId;
      m_projectId = projectId;
   }

   /**
    * Ids are strings kept exactly as passed; nothing parses or checks them.
    */
   public String getId()
   {
      return m_id;
   }

   public String getLuid()
   {
      return m_luid;
   }

   public String getOwnerId()
   {
      return m_ownerId;
   }

   public String getProjectId()
   {
      return m_projectId;
   }

   /**
    * ID of the model
    */
   private final String m_id;
   /**
    * Locally unique identifier (LUID) of the predictive model
    */
   private final String m_luid;
   /**
    * ID of the user who is the owner of the model
    */
   private final String m_ownerId;
   /**
    * ID of the project containing the predictive model
    */
   private final String m_projectId;
}
