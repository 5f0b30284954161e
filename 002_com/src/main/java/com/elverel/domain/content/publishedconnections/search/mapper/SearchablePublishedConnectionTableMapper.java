/*
 * Wraps a searchable virtual-connection-table record in an anonymous IPublishedConnectionTable
 * that reads the record on each getter call rather than copying it. Numeric IDs go through
 * intValue, while timestamps and the parent project ID pass through MapperUtil.convert. The type
 * is always VIRTUALCONNECTIONTABLE. The physical-source view is built fresh on each call and turns
 * missing location fields into empty strings or empty Optionals.
 */
package com.elverel.domain.content.publishedconnections.search.mapper;

import com.vallalor.voltron.types.ISearchableVirtualConnectionTable;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.publishedconnections.IPhysicalSource;
import com.elverel.domain.content.publishedconnections.IPublishedConnection;
import com.elverel.domain.content.publishedconnections.IPublishedConnectionTable;
import com.elverel.domain.content.publishedconnections.ITablePhysicalIdentifier;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;

/**
 * This class maps a ISearchableVirtualConnectionTable to a IPublishedConnectionTable for use within application logic.
 *
 * NOTE : This mapper throws NotImplementedException for one method as it is not supported for a Searchable type. Any attempt to use that method will fail.
 */
public class SearchablePublishedConnectionTableMapper {

  /**
   * The parameter is captured both by the outer anonymous table and by the nested physical
   * identifier, so both keep reading the same record.
   */
  public static IPublishedConnectionTable map (final ISearchableVirtualConnectionTable table) {

    return new IPublishedConnectionTable() {
      @Override
      public int getId () {
        return table.getId().intValue();
      }

      public UUID getLuidAsUuid () {
        // Parsed on each call, so a malformed LUID string throws IllegalArgumentException, whereas
        // getLuid returns it unparsed.
        return UUID.fromString(table.getLuid());
      }

      @Override
      public String getLuid () {
        return table.getLuid();
      }

      @Override
      public IPublishedConnection getParentPublishedConnection() {
        throw new NotImplementedException("getParentPublishedConnection is not implemented for a CRASS type.");
      }

      @Override
      public ContentType getType () {
        return ContentType.VIRTUALCONNECTIONTABLE;
      }

      @Override
      public String getName () {
        return table.getTitle();
      }

      public String getContainerName () {
        return table.getContainerName();
      }

      public int getOwnerId () {
        return table.getOwnerId().intValue();
      }

      @Override
      public Date getCreatedAt () {
        return MapperUtil.convert(table.getCreatedTime());
      }

      @Override
      public Date getUpdatedAt () {
        return MapperUtil.convert(table.getModifiedTime());
      }

      @Override
      public String getDescription () {
        return table.getDescription();
      }

      public Integer getParentProjectId () {
        return MapperUtil.convert(table.getParentProjectId());
      }

      @Override
      public Collection<String> getTags () {
        return table.getTags();
      }

      @Override
      public int getSiteId () {
        return table.getSiteId().intValue();
      }

      @Override
      public int getParentPublishedConnectionId () {
        // A null parent connection ID throws NullPointerException at intValue instead of mapping
        // to zero.
        return table.getParentPublishedConnectionId().intValue();
      }

      @Override
      public IPhysicalSource getPhysicalSource () {
        // A new identifier object is returned on every call. It holds no copied values, so each of
        // its getters reads the record again.
        return new ITablePhysicalIdentifier() {
          @Override
          public String getQualifiedName () {
            // A null qualified name or caption becomes an empty string, so these two getters never
            // return null.
            return table.getQualifiedName() == null ? "" : table.getQualifiedName();
          }

          @Override
          public String getCaption () {
            return table.getCaption() == null ? "" : table.getCaption();
          }

          @Override
          public Optional<String> getDatabaseName () {
            // The database and schema names use Optional instead: null gives Optional.empty, and
            // any other value, even an empty string, is wrapped unchanged.
            return table.getDatabaseName() == null ? Optional.empty() : Optional.of(table.getDatabaseName());
          }

          @Override
          public Optional<String> getSchemaName () {
            return table.getSchemaName() == null ? Optional.empty() : Optional.of(table.getSchemaName());
          }
        };
      }

      @Override
      public boolean isExtractEnabled() {
        // A null extract flag counts as false.
        return Boolean.TRUE.equals(table.getHasExtracts());
      }

      @Override
      public Date getExtractsRefreshedAt() {
        return MapperUtil.convert(table.getExtractRefreshedTime());
      }
    };
  }

}
