/*
 * Adapts search-index content records to the IMixedContentItem domain interface: map returns an
 * anonymous view whose getters read the wrapped ISearchableContent when called. Optional fieldset
 * interfaces are tested with instanceof where a fallback exists (description, tags, container
 * name, draft owners) and cast directly where the content must provide them (identifier, owner,
 * timestamps, parent project). For datasources, getContentDetail builds a JSON summary through
 * generateContentDetail, which uses createJsonElement and formatDate to turn strings, numbers,
 * booleans and timestamps into Gson primitives, and caches the resulting string in the view.
 */
package com.elverel.search.mapper;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.vallalor.voltron.types.ISearchableContent;
import com.vallalor.voltron.types.ISearchableDataRole;
import com.vallalor.voltron.types.ISearchableDatasource;
import com.vallalor.voltron.types.ISearchableFlow;
import com.vallalor.voltron.types.ISearchableFlowDraft;
import com.vallalor.voltron.types.ISearchableMetric;
import com.vallalor.voltron.types.ISearchableProject;
import com.vallalor.voltron.types.ISearchableView;
import com.vallalor.voltron.types.ISearchableVirtualConnection;
import com.vallalor.voltron.types.ISearchableVirtualConnectionTable;
import com.vallalor.voltron.types.ISearchableWorkbook;
import com.vallalor.voltron.types.fieldsets.ICreatedTime;
import com.vallalor.voltron.types.fieldsets.IDescribedContent;
import com.vallalor.voltron.types.fieldsets.IModifiedContent;
import com.vallalor.voltron.types.fieldsets.IOwnedContent;
import com.vallalor.voltron.types.fieldsets.IParentProjectContent;
import com.vallalor.voltron.types.fieldsets.ITaggedContent;
import com.vallalor.voltron.types.fieldsets.IUseTableauIdentifiers;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.IMixedContentItem;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class SearchableMixedContentMapper {
    /*
        Creates an IMixedContentItem from an ISearchableContent. The IMixedContentItem's getters read directly from
        the ISearchableContent's fields.
     */
    public static IMixedContentItem map(ISearchableContent content) {
        return new IMixedContentItem(){

            private String m_contentDetail = null;

            @Override
            public int getId() {
                // Long ids are narrowed with intValue, so ids beyond int range wrap around.
                return content.getId().intValue();
            }

            @Override
            public int getSiteId() {
                return content.getSiteId().intValue();
            }

            @Override
            public String getLuid() { return ((IUseTableauIdentifiers)content).getLuid(); }

            @Override
            public ContentType getType() {
                // Flow drafts are recognised by interface before the type string is parsed, so
                // they report FLOW_DRAFT whatever getContentType returns.
                if (content instanceof ISearchableFlowDraft) {
                    return ContentType.FLOW_DRAFT;
                }

                return ContentType.fromString(content.getContentType());
            }

            @Override
            public String getName() {
                return content.getTitle();
            }

            @Override
            public String getContainerName() {
                // The first matching interface test wins; content implementing none of these ten
                // interfaces gets null.
                if (content instanceof ISearchableWorkbook) {
                    return ((ISearchableWorkbook)content).getContainerName();
                } else if (content instanceof ISearchableView) {
                    return ((ISearchableView)content).getContainerName();
                }  else if (content instanceof ISearchableProject) {
                    return ((ISearchableProject)content).getContainerName();
                } else if (content instanceof ISearchableMetric) {
                    return ((ISearchableMetric)content).getContainerName();
                } else if (content instanceof ISearchableDataRole) {
                    return ((ISearchableDataRole)content).getContainerName();
                } else if (content instanceof ISearchableFlow) {
                    return ((ISearchableFlow)content).getContainerName();
                } else if (content instanceof ISearchableFlowDraft) {
                    return ((ISearchableFlowDraft)content).getContainerName();
                } else if (content instanceof ISearchableDatasource) {
                    return ((ISearchableDatasource)content).getContainerName();
                } else if (content instanceof ISearchableVirtualConnection) {
                    return ((ISearchableVirtualConnection)content).getContainerName();
                } else if (content instanceof ISearchableVirtualConnectionTable) {
                    return ((ISearchableVirtualConnectionTable)content).getContainerName();
                } else {
                    return null;
                }
            }

            @Override
            public int getOwnerId() {
                // Requires IOwnedContent; the owner id is narrowed to int like the other ids.
                return ((IOwnedContent)content).getOwnerId().intValue();
            }

            @Override
            public Date getCreatedAt() {
                OffsetDateTime offsetDateTime = ((ICreatedTime)content).getCreatedTime();
                // Converted through its instant, so the offset is dropped, and a null time stays
                // null.
                return MapperUtil.convert(offsetDateTime);
            }

            @Override
            public Date getUpdatedAt() {
                OffsetDateTime offsetDateTime = ((IModifiedContent)content).getModifiedTime();
                return MapperUtil.convert(offsetDateTime);
            }



            @Override
            public String getDescription() {
                if (content instanceof IDescribedContent) {
                    return ((IDescribedContent)content).getDescription();
                } else {
                    return null;
                }
            }

            @Override
            public Integer getParentProjectId() {
                 // Requires IParentProjectContent; a null parent project id comes back as null,
                 // unlike the int-returning id getters.
                 return MapperUtil.convert(((IParentProjectContent)content).getParentProjectId());
            }

            @Override
            public Collection<String> getTags() {
                if (content instanceof ITaggedContent) {
                    // The tagged content's own collection is returned as is; untagged content gets
                    // a new empty list on each call.
                    return ((ITaggedContent)content).getTags();
                } else {
                    return new ArrayList<>();
                }
            }

            @Override
            public Set<Integer> getContentDraftOwnerIds() {
                // Only flows carry draft owners; the Long ids are narrowed and collected into a
                // set, so [5, 5, 9] becomes {5, 9}, while other content or a null list yields a
                // new empty set.
                if (content instanceof ISearchableFlow) {
                    List<Long> ownerIds = ((ISearchableFlow)content).getContentDraftOwnerIds();
                    if (ownerIds != null) {
                        return ownerIds.stream().map(Long::intValue).collect(Collectors.toSet());
                    }
                }
                return new HashSet<Integer>();
            }

            @Override
            public String getContentDetail() {
                // Generate Json if it's a datasource
                if (m_contentDetail == null && content.getContentType().equalsIgnoreCase(ContentType.DATASOURCE.name())) {
                    m_contentDetail = generateContentDetail((ISearchableDatasource)content);
                }
                return m_contentDetail;
            }
        };
    }

    /**
     * Produces an object holding parent (name, id), certificationDetails, hasExtracts,
     * lastRefreshedAt and extractEncryptionState; a null from createJsonElement is stored by
     * Gson's JsonObject.add as a JSON null member.
     */
    private static String generateContentDetail(ISearchableDatasource content) {
        JsonObject parentJson = new JsonObject();
        parentJson.add("name", createJsonElement(content.getTitle()));
        parentJson.add("id", createJsonElement(content.getId()));

        // A null certification flag counts as not certified.
        boolean isCertified = content.getIsCertified() != null && content.getIsCertified();
        JsonObject certifiedJson = new JsonObject();
        certifiedJson.add("isCertified", createJsonElement(isCertified));
        if (isCertified) {
            JsonObject certifierJson = new JsonObject();
            certifierJson.add("id", createJsonElement(content.getCertifierUserId()));
            certifierJson.add("username", createJsonElement(content.getCertifierUserName()));
            certifierJson.add("displayName", createJsonElement(content.getCertifierDisplayName()));
            certifierJson.add("domainName", createJsonElement(content.getCertifierDomainName()));
            certifiedJson.add("certifier", certifierJson);
            certifiedJson.add("certificationNote", createJsonElement(content.getCertificationNote()));
        } else {
            // Uncertified content still gets a certifier key, as JSON null, but no
            // certificationNote key.
            certifiedJson.add("certifier", null);
        }

        JsonObject contentJson = new JsonObject();
        contentJson.add("parent", parentJson);
        contentJson.add("certificationDetails", certifiedJson);
        contentJson.add("hasExtracts", createJsonElement(content.getHasExtracts()));
        contentJson.add("lastRefreshedAt", createJsonElement(content.getExtractUpdatedTime()));
        // Written only if the state's runtime type is a String, Number, Boolean or OffsetDateTime;
        // any other type becomes a null member.
        contentJson.add("extractEncryptionState", createJsonElement(content.getExtractEncryptionState()));

        return contentJson.toString();
    }

    /**
     * Returns null both for null input and for unsupported types, and callers pass that straight
     * to JsonObject.add.
     */
    private static JsonPrimitive createJsonElement(Object value){
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return new JsonPrimitive((String)value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number)value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean)value);
        } else if (value instanceof OffsetDateTime) {
            return new JsonPrimitive(formatDate((OffsetDateTime)value));
        } else {
            return null;
        }
    }

    private static String formatDate(OffsetDateTime date) {
        DateTimeFormatter dateFormatter;
        // The UTC override shifts the instant before printing, so 10:15:30.5+02:00 prints as
        // 08:15:30.500Z, with XXX giving Z for a zero offset.
        dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        dateFormatter = dateFormatter.withZone(TimeZone.getTimeZone("UTC").toZoneId());
        return dateFormatter.format(date);
    }
}
