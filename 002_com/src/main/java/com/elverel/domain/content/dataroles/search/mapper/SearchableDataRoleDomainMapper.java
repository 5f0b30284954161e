/*
 * Adapts a search-side data role record to the domain IDataRole interface by wrapping it in an
 * anonymous view whose getters read from the wrapped record on every call instead of copying
 * values up front. Identity, name, container, owner, timestamps, description, parent project and
 * tags are forwarded, with numeric ids unboxed and times converted through MapperUtil. The field
 * concept and value accessors throw, so this view suits callers that need only catalog metadata.
 */
package com.elverel.domain.content.dataroles.search.mapper;

import com.vallalor.voltron.types.ISearchableDataRole;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.dataroles.IDataRole;
import com.elverel.domain.content.dataroles.model.FieldConcept;
import com.elverel.domain.content.dataroles.model.Value;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.NotImplementedException;

public class SearchableDataRoleDomainMapper {
    /**
     * No data is read here; a null dataRole is accepted and only fails when a delegating getter is
     * first called, while getType still works.
     */
    public static IDataRole map(final ISearchableDataRole dataRole) {
        return new IDataRole() {

            // The three value-related accessors always throw NotImplementedException for this
            // search-backed view.
            @Override
            public FieldConcept getFieldConcept() {
                throw new NotImplementedException("getFieldConcept is not implemented for a search type.");
            }

            @Override
            public List<Value> getValues() {
                throw new NotImplementedException("getValues is not implemented for a search type.");
            }

            @Override
            public long getValueCount() {
                throw new NotImplementedException("getValueCount is not implemented for a search type.");
            }

            @Override
            public int getSiteId() {
                // intValue() unboxes the record's id, so a null site id throws
                // NullPointerException at call time, not at mapping time; the same holds for getId
                // and getOwnerId.
                return dataRole.getSiteId().intValue();
            }

            @Override
            public int getId() {
                return dataRole.getId().intValue();
            }

            @Override
            public String getLuid() {
                return dataRole.getLuid();
            }

            @Override
            public ContentType getType() {
                // The type is fixed to DATAROLE rather than read from the record.
                return ContentType.DATAROLE;
            }

            @Override
            public String getName() {
                // The domain name is taken from the record's title.
                return dataRole.getTitle();
            }

            @Override
            public String getContainerName() {
                return dataRole.getContainerName();
            }

            @Override
            public int getOwnerId() {
                return dataRole.getOwnerId().intValue();
            }

            @Override
            public Date getCreatedAt() {
                // Both timestamps go through MapperUtil.convert to become java.util.Date values.
                return MapperUtil.convert(dataRole.getCreatedTime());
            }

            @Override
            public Date getUpdatedAt() {
                return MapperUtil.convert(dataRole.getModifiedTime());
            }

            @Override
            public String getDescription() {
                return dataRole.getDescription();
            }

            @Override
            public Integer getParentProjectId() {
                return MapperUtil.convert(dataRole.getParentProjectId());
            }

            @Override
            public Collection<String> getTags() {
                return dataRole.getTags();
            }
        };
    }
}
