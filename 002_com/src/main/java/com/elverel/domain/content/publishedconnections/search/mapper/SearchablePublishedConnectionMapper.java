/*
 * Wraps a searchable virtual-connection record in an anonymous IPublishedConnection whose getters
 * read the record each time they are called, so map copies nothing and later changes to the record
 * show through. Numeric IDs go through intValue, string LUIDs are parsed into UUIDs on every call,
 * and timestamps pass through MapperUtil.convert. Activation and searchability are fixed to true,
 * and the type is always VIRTUALCONNECTION.
 */
package com.elverel.domain.content.publishedconnections.search.mapper;

import com.vallalor.voltron.types.ISearchableVirtualConnection;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;

/**
 * This class maps a ISearchableVirtualConnection to a IPublishedConnection for use within application logic.
 *
 * NOTE : This mapper throws NotImplementedException for two methods as they are not supported for a Searchable type. Any attempt to use those methods will fail.
 */
public class SearchablePublishedConnectionMapper {
  /**
   * The parameter is captured by the anonymous class, and a null record is not rejected here, so
   * the first getter that reads it throws NullPointerException.
   */
  public static IPublishedConnection map (final ISearchableVirtualConnection virtualConnection) {

    return new IPublishedConnection() {
      @Override
      public int getId() {
        // A null ID throws NullPointerException at intValue instead of mapping to zero.
        return virtualConnection.getId().intValue();
      }

      @Override
      public UUID getLuidAsUuid() {
        // Parsed on each call, so a LUID that is not a well-formed UUID string throws
        // IllegalArgumentException here, while getLuid returns the raw string.
        return UUID.fromString(virtualConnection.getLuid());
      }

      @Override
      public UUID getSiteLuid() {
        return UUID.fromString(virtualConnection.getSiteLuid());
      }

      @Override
      public String getName () {
        return virtualConnection.getTitle();
      }

      public boolean isActivated () {
        return true;
      }

      @Override
      public int getOwnerId () {
        return virtualConnection.getOwnerId().intValue();
      }

      @Override
      public Date getUpdatedAt() {
        return MapperUtil.convert(virtualConnection.getModifiedTime());
      }

      public UUID getParentProjectLuid() {
        return UUID.fromString(virtualConnection.getParentProjectLuid());
      }

      public String getDbClass() {
        throw new NotImplementedException("getDbClass is not implemented for a Searchable type.");
      }

      public Map<String, String> getUnsecuredConnectionAttributes() {
        throw new NotImplementedException("getUnsecuredConnectionAttributes is not implemented for a Searchable type.");
      }

      public String getExtractableObjectId () {
        // Returns the unparsed string LUID, so the extractable object ID always equals getLuid.
        return getLuid();
      }

      @Override
      public boolean isExtractEnabled() {
        // Boolean.TRUE.equals makes a null flag count as false: null or FALSE give false, and only
        // TRUE gives true.
        return Boolean.TRUE.equals(virtualConnection.getHasExtracts());
      }

      @Override
      public Date getExtractsRefreshedAt() {
        return MapperUtil.convert(virtualConnection.getExtractRefreshedTime());
      }

      @Override
      public boolean isSearchable () {
        return true;
      }

      @Override
      public Optional<UUID> getPolicyLuid() {
        // A null data-policy LUID maps to Optional.empty; any other value is parsed, so a
        // malformed one throws rather than yielding empty.
        return virtualConnection.getDataPolicyLuid() == null ? Optional.empty() : Optional.of(UUID.fromString(virtualConnection.getDataPolicyLuid()));
      }

      @Override
      public String getLuid() {
        return virtualConnection.getLuid();
      }

      @Override
      public ContentType getType() {
        return ContentType.VIRTUALCONNECTION;
      }

      public String getContainerName () {
        return virtualConnection.getContainerName();
      }

      @Override
      public Date getCreatedAt () {
        return MapperUtil.convert(virtualConnection.getCreatedTime());
      }

      @Override
      public String getDescription () {
        return virtualConnection.getDescription();
      }

      @Override
      public Integer getParentProjectId () {
        // Built with intValue and boxed back to Integer, so a null parent project ID throws rather
        // than returning null.
        return virtualConnection.getParentProjectId().intValue();
      }

      @Override
      public Collection<String> getTags () {
        return virtualConnection.getTags();
      }

      @Override
      public int getSiteId () {
        return virtualConnection.getSiteId().intValue();
      }
    };
  }

}
