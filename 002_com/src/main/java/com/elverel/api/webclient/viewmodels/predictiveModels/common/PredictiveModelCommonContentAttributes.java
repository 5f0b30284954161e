package com.elverel.api.webclient.viewmodels.predictiveModels.common;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.elverel.api.webclient.viewmodels.predictiveModels.PredictiveModelViewModel;

/**
 * Main attributes of the {@link com.elverel.domain.content.favorites.models.IPredictiveModel Predictive Model}
 * used by Jackson object mapper for performing Json serialization/de-serialization. The
 * {@link PredictiveModelCommonContentAttributes} is abstract and cannot be instantiated on its own
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
@JsonSubTypes({@JsonSubTypes.Type(value = PredictiveModelViewModel.class, name = "PredictiveModelViewModel")})
public abstract class PredictiveModelCommonContentAttributes
{
   /**
    * Constructor of the PredictiveModelCommonContentAttributes
    *
    * @param createdAt   timestamp of the creation of the predictive model
    * @param updatedAt   timestamp of the last update of the predictive model
    * @param name        name of the predictive model
    * @param description description of the predictive model
    */
   protected PredictiveModelCommonContentAttributes(String createdAt, String updatedAt, String name, String description)
   {
      // Subclasses must pass createdAt before updatedAt, whatever their own parameter order. Type
      // info is written by name, only PredictiveModelViewModel has a registered name, and unknown
      // properties are ignored when reading.
      m_createdAt = createdAt;
      m_updatedAt = updatedAt;
      m_name = name;
      m_description = description;
   }

   public String getCreatedAt()
   {
      return m_createdAt;
   }

   public String getUpdatedAt()
   {
      return m_updatedAt;
   }

   public String getName()
   {
      return m_name;
   }

   public String getDescription()
   {
      return m_description;
   }

   private final String m_createdAt;
   private final String m_updatedAt;
   private final String m_name;
   private final String m_description;
}
