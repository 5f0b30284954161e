/*
 * Wraps a flow record from the search index in an IFlow view, so code written against the domain
 * flow interface can read search results. map builds an anonymous IFlow that keeps only the given
 * ISearchableFlow and reads from it on every getter call, so nothing is copied up front and each
 * call sees what the wrapped object returns at that moment. Fields the search record carries are
 * passed through or converted with MapperUtil or intValue. Fields it lacks either get fixed values
 * or throw UnsupportedOperationException, so callers must stick to the supported getters.
 */
package com.elverel.domain.content.flows.search.mapper;

import com.vallalor.voltron.types.ISearchableFlow;
import com.elverel.domain.content.ContentType;
import com.elverel.domain.content.extracts.ExtractEncryptionState;
import com.elverel.domain.content.flows.FlowKind;
import com.elverel.domain.content.flows.IFlow;
import com.elverel.domain.content.flows.IFlowFavoritesInfo;
import com.elverel.domain.solr.content.flows.FlowFavoritesInfo;
import com.elverel.domain.user.auth.EncryptedAttribute;
import com.elverel.search.mapper.MapperUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Adapts ISearchableFlow to an IFlow instance.
 * 
 * Note, however, there are many unimplemented methods; they throw UnsupportedOperationException.
 */
public class SearchableFlowMapper {
    
    /**
     * The single %s receives the method name, giving messages such as: ISearchableFlow does not
     * support the method "getUri".
     */
    private static final String UNSUPPORTED_OPERATION_MESSAGE = "ISearchableFlow does not support the method \"%s\"";
    
    /**
     * Builds the message shared by every throwing getter below; whatever name is passed in is what
     * appears between the quotes.
     */
    private static String getUnsupportedOperationMessage(String methodName) {
        return String.format(UNSUPPORTED_OPERATION_MESSAGE, methodName);
    }
    
    /**
     * Returns a new adapter on each call, and the anonymous class captures flow, so flow must stay
     * usable as long as the returned IFlow is read. A null flow is accepted here, but the first
     * delegating getter would then throw a NullPointerException.
     */
    public static IFlow map(ISearchableFlow flow) {
        return new IFlow() {
            @Override
            public int getId() {
                // intValue turns the record's numeric id into the int the IFlow contract returns;
                // site, owner, parent project and content version use the same conversion.
                return flow.getId().intValue();
            }
            
            @Override
            public int getSiteId() {
                return flow.getSiteId().intValue();
            }

            public boolean hasEncryptableExtracts() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("hasEncryptableExtracts"));
            }
            
            public ExtractEncryptionState getExtractEncryptionState() {
                // Converts the record's encryption state anew on each call;
                // hasPendingExtractEncryptionJob depends on this result.
                return MapperUtil.convertToExtractEncryptionState(flow.getExtractEncryptionState());
            }
            
            public boolean hasPendingExtractEncryptionJob() {
                // Derived rather than stored: it re-reads the converted state and asks it whether
                // it is pending.
                return getExtractEncryptionState().isPendingState();
            }
            
            public Set<Integer> getContentDraftOwnerIds() {
                // Search records carry no draft owners, so this is always the empty immutable set,
                // never null.
                return Collections.emptySet();
            }
            
            @Override
            public String getLuid() {
                return flow.getLuid();
            }
            
            public ContentType getType() {
                // Constant: every adapter made here reports itself as a flow, whatever the wrapped
                // record holds.
                return ContentType.FLOW;
            }
            
            @Override
            public String getName() {
                // The IFlow name comes from the record's title field.
                return flow.getTitle();
            }
            
            public String getContainerName() {
                return flow.getContainerName();
            }
            
            @Override
            public String getDescription() {
                return flow.getDescription();
            }
            
            public Date getCreatedAt() {
                // Index times are converted to java.util.Date through MapperUtil on each call;
                // updatedAt is taken from the modified time.
                return MapperUtil.convert(flow.getCreatedTime());
            }
            
            public Date getUpdatedAt() {
                return MapperUtil.convert(flow.getModifiedTime());
            }
            
            @Override
            public int getOwnerId() {
                return flow.getOwnerId().intValue();
            }
            
            public Integer getParentProjectId() {
                return flow.getParentProjectId().intValue();
            }

            public String getDataId() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getDataId"));
            }
            
            public String getReducedDataId() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getReducedDataId"));
            }

            public FileType getFileType() {
                // The record keeps the file type as a string, which is parsed through
                // FileType.fromStringValue on every call.
                return FileType.fromStringValue(flow.getFileType());
            }
            
            public int getContentVersion() {
                return flow.getContentVersion().intValue();
            }
            
            public String getDocumentVersion() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getDocumentVersion"));
            }
            
            public Long getSize() {
                return flow.getSize();
            }
            
            public IFlowFavoritesInfo getFavoritesInfo() {
                // Only the favorites total is available from the record, so a fresh
                // FlowFavoritesInfo is built around it each time.
                return new FlowFavoritesInfo(flow.getFavoritesTotal());
            }

            public String getGraphImageId() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getGraphImageId"));
            }

            public List<Integer> getFailedFlowOutputStepRunIds() {
                List<Long> failedFlowOutputStepRunIds = flow.getFailedFlowOutputStepRunIds();
                // A null list from the record stays null rather than becoming an empty list, so
                // callers must handle null here.
                if (failedFlowOutputStepRunIds == null) {
                    return null;
                }
                else {
                    // Each call builds a new list, and Long.intValue keeps only the low 32 bits,
                    // so an id of 4294967301 (2^32 + 5) comes back as 5.
                    return failedFlowOutputStepRunIds.stream().map(Long::intValue).collect(Collectors.toList());
                }
            }

            public Date getLastPublishedAt() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getLastPublishedAt"));
            }

            public String getThumbnailId() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getThumbnailId"));
            }

            public Integer getFlowEncryptionState() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getFlowEncryptionState"));
            }

            public String getEncryptionKeyId() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getEncryptionId"));
            }

            public Boolean getDataEngineExtracts() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getDataEngineExtracts"));
            }

            @Override
            public String getUri() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getUri"));
            }

            public EncryptedAttribute getEmbeddedAndAssetKey() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getEmbeddedAndAssetKey"));
            }

            @Override
            public Collection<String> getTags() {
                // Tags are handed straight through from the record, with no wrapping or
                // conversion.
                return flow.getTags();
            }

            public boolean getHidden() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getHidden"));
            }

            public FlowKind getKind() {
                throw new UnsupportedOperationException(getUnsupportedOperationMessage("getKind"));
            }
        };
    }
}
