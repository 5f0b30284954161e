/*
 * Carries the inputs of a bundle publish request: the bundle ids, an optional OAuth credential id,
 * the new project's name, description and parent, the language for messages, and how that
 * project's permissions are scoped. Instances are made only through the nested Builder. The
 * Builder takes the request id, host, client type and user agent up front, collects the rest
 * through chained with-calls, and hands itself to the private constructor in build(). Request id,
 * client type and user agent go to the PublishParams superclass; everything else is kept here and
 * read through getters, with no setters.
 */
package com.elverel.domain.publishing.bundles;

import com.elverel.core.localization.LanguageCode;
import com.elverel.domain.content.publishing.PublishParams;
import com.elverel.domain.content.publishing.PublishingClientType;
import com.elverel.domain.exceptions.InvalidParameterException;
import com.elverel.domain.exceptions.errorcodes.CommonErrorCode;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
  * Parameters to publish bundles to server.
  **/
public final class PublishBundlesParams extends PublishParams
{
   private List<String> m_bundleIds;
   private Optional<Integer> m_oauthId;
   private String m_projectName;
   private String m_projectDescription;
   private LanguageCode m_languageCode;
   private String m_parentContainerId;
   private String m_requestHost;
   private String m_xmlBase;

   /**
    * Maps each scope to the string form callers send, so the builder can accept plain strings.
    * ADMIN_ONLY is the builder's default, and it is the only value that makes
    * ValidateBundlesActivity strip permissions from the new project.
    */
   public enum ProjectPermissionScope
   {
      ADMIN_ONLY("AdminOnly"),
      INHERIT_FROM_PARENT_PROJECT("InheritFromParent");

      public final String enumValue;

      private ProjectPermissionScope(String enumValue)
      {
         this.enumValue = enumValue;
      }

      /**
       * Searches the two constants, comparing enumValue exactly and case-sensitively: "AdminOnly"
       * gives ADMIN_ONLY, while "adminonly", an unknown string or null matches nothing and raises
       * InvalidParameterException with UNEXPECTED_PARAMETER_VALUE.
       */
      public static final ProjectPermissionScope getByValue(String projectPermissionScope)
      {
         return Arrays.stream(values())
         .filter(value -> value.enumValue.equals(projectPermissionScope))
         .findFirst()
         .orElseThrow(() -> new InvalidParameterException(CommonErrorCode.UNEXPECTED_PARAMETER_VALUE));
      }
   }

   /**
    * Never null when built through the Builder, because the builder starts at ADMIN_ONLY and
    * getByValue throws rather than returning null.
    */
   private ProjectPermissionScope m_projectPermissionScope;

   /**
    * Assigns each builder field directly, so the bundle id list is the same list object given to
    * withBundleIds, and fields the caller never set stay null.
    */
   private PublishBundlesParams(Builder builder)
   {
      super(builder.m_requestId, builder.m_clientType, builder.m_userAgent);
      m_bundleIds = builder.m_bundleIds;
      m_oauthId = builder.m_oauthId;
      m_projectName = builder.m_projectName;
      m_projectDescription = builder.m_projectDescription;
      m_languageCode = builder.m_languageCode;
      m_requestHost = builder.m_requestHost;
      m_xmlBase = builder.m_xmlBase;
      m_parentContainerId = builder.m_parentContainerId;
      m_projectPermissionScope = builder.m_projectPermissionScope;
   }

   public List<String> getBundleIds()
   {
      return m_bundleIds;
   }

   /**
    * Empty when no OAuth id was given; it is null only if the caller passed null to withOAuthId.
    */
   public Optional<Integer> getOauthId()
   {
      return m_oauthId;
   }

   public String getProjectName()
   {
      return m_projectName;
   }

   public String getProjectDescription()
   {
      return m_projectDescription;
   }

   public LanguageCode getLanguageCode()
   {
      return m_languageCode;
   }

   public String getRequestHost()
   {
      return m_requestHost;
   }

   public String getParentContainerId()
   {
      return m_parentContainerId;
   }

   public String getXmlBase()
   {
      return m_xmlBase;
   }

   public ProjectPermissionScope getProjectPermissionScope()
   {
      return m_projectPermissionScope;
   }

   public static final class Builder
   {
      private List<String> m_bundleIds;
      /**
       * Stays Optional.empty() unless withOAuthId is called.
       */
      private Optional<Integer> m_oauthId = Optional.empty();
      private String m_projectName;
      private String m_projectDescription;
      private String m_requestId;
      private String m_requestHost;
      private PublishingClientType m_clientType;
      private String m_userAgent;
      private LanguageCode m_languageCode;
      private String m_xmlBase;
      private String m_parentContainerId;
      /**
       * Used when withProjectPermissionScope is never called.
       */
      private ProjectPermissionScope m_projectPermissionScope = ProjectPermissionScope.ADMIN_ONLY;

      private Builder(
         String requestId,
         String requestHost,
         PublishingClientType clientType,
         String userAgent)
      {
         m_requestId = requestId;
         m_requestHost = requestHost;
         m_clientType = clientType;
         m_userAgent = userAgent;
      }

      /**
       * The four request values are required up front. Every other field except the permission
       * scope and the OAuth id stays null unless it is set.
       */
      public static Builder newBuilder(String requestId, String requestHost, PublishingClientType clientType, String userAgent)
      {
         return new Builder(requestId, requestHost, clientType, userAgent);
      }

      public Builder withBundleIds(List<String> bundleIds)
      {
         m_bundleIds = bundleIds;
         return this;
      }

      /**
       * Replaces the empty default as given. Pass Optional.empty() rather than null, because the
       * validator calls isPresent on this value.
       */
      public Builder withOAuthId(Optional<Integer> oAuthId)
      {
         m_oauthId = oAuthId;
         return this;
      }

      public Builder withProjectName(String projectName)
      {
         m_projectName = projectName;
         return this;
      }

      public Builder withProjectDescription(String projectDesc)
      {
         m_projectDescription = projectDesc;
         return this;
      }

      public Builder withLanguageCode(LanguageCode languageCode)
      {
         m_languageCode = languageCode;
         return this;
      }

      public Builder withXmlBase(String xmlBase)
      {
         m_xmlBase = xmlBase;
         return this;
      }

      public Builder withParentContainerId(String parentContainerId)
      {
         m_parentContainerId = parentContainerId;
         return this;
      }

      /**
       * Converts the string immediately through getByValue, so a bad value fails while building
       * rather than during validation, and null throws instead of restoring the default.
       */
      public Builder withProjectPermissionScope(String projectPermissionScope)
      {
         m_projectPermissionScope = ProjectPermissionScope.getByValue(projectPermissionScope);
         return this;
      }

      /**
       * Performs no checks of its own; the role, name, bundle and OAuth rules are enforced by
       * ValidateBundlesActivity.
       */
      public PublishBundlesParams build()
      {
         return new PublishBundlesParams(this);
      }
   }
}
