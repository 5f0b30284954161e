/*
 * Describes the data acceleration state of a view: its id as a decimal string, an acceleration
 * state string, several boxed flags, and the unsupported datasource types converted to their
 * string values. One eight-argument constructor does all the assignments, and the other four
 * constructors delegate to it with null for each value they lack. Flags left out this way are
 * stored as null, but the unsupported types field always holds a list, which is empty when no
 * types were given.
 */
package com.elverel.api.webclient.viewmodels.dataacceleration;

import com.google.common.collect.Lists;
import com.elverel.domain.materializedviews.UnsupportedDatasourceType;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class ViewDataAccelerationViewModel {
    private final String m_viewId;
    private final String m_accelerationState;
    private final Boolean m_credentialEmbedded;
    private final Boolean m_hasResource;
    private final Boolean m_dataFreshnessPolicySupported;
    private final Boolean m_allowedByAdmin;
    private final List<String> m_unsupportedDatasourceTypes;
    private final Boolean m_isAccelerationRecommended;

    /**
     * credentialEmbedded comes sixth, after allowedByAdmin, even though its field is declared
     * earlier, and the delegating constructors rely on that position.
     */
    public ViewDataAccelerationViewModel(final Integer viewId,
                                         final String accelerationState,
                                         final Boolean hasResource,
                                         final Boolean dataFreshnessPolicySupported,
                                         final Boolean allowedByAdmin,
                                         final Boolean credentialEmbedded,
                                         final List<UnsupportedDatasourceType> unsupportedDatasourceTypes,
                                         final Boolean isAccelerationRecommended) {
        // viewId is unboxed here, so every constructor needs a non-null id.
        m_viewId = Integer.toString(viewId);
        m_accelerationState = accelerationState;
        m_credentialEmbedded = credentialEmbedded;
        m_hasResource = hasResource;
        m_dataFreshnessPolicySupported = dataFreshnessPolicySupported;
        m_allowedByAdmin = allowedByAdmin;
        // Converted here so that the stored list holds strings rather than domain objects.
        m_unsupportedDatasourceTypes = mapToViewDatasourceSupportState(unsupportedDatasourceTypes);
        m_isAccelerationRecommended = isAccelerationRecommended;
    }

    /**
     * Returns a new empty list for null or empty input, so the field is never null; otherwise it
     * maps each item through getValue(), so two types give two strings in the same order.
     */
    private List<String> mapToViewDatasourceSupportState(final List<UnsupportedDatasourceType> viewDatasourceSupportState) {
        List<String> result = Lists.newArrayList();
        if (CollectionUtils.isEmpty(viewDatasourceSupportState)) {
            return result;
        }

        return viewDatasourceSupportState.stream()
                .map(item -> item.getValue()).collect(Collectors.toList());
    }

    public ViewDataAccelerationViewModel(final Integer viewId,
                                         final String accelerationState,
                                         final Boolean hasResource,
                                         final Boolean dataFreshnessPolicySupported,
                                         final Boolean allowedByAdmin,
                                         final List<UnsupportedDatasourceType> unsupportedDatasourceTypesViewModel) {

        // Leaves credentialEmbedded and isAccelerationRecommended as null.
        this(viewId, accelerationState, hasResource, dataFreshnessPolicySupported, allowedByAdmin, null,
                unsupportedDatasourceTypesViewModel, null);
    }

    /**
     * A call with a bare null as the second argument is ambiguous between this overload and the
     * String overload, and it fails to compile without a cast.
     */
    public ViewDataAccelerationViewModel(final Integer viewId, final Boolean credentialEmbedded) {
        this(viewId, null, null, null, null, credentialEmbedded, null, null);
    }

    public ViewDataAccelerationViewModel(final Integer viewId, final String accelerationState) {
        this(viewId, accelerationState, null, null, null, null, null, null);
    }

    /**
     * Leaves hasResource, dataFreshnessPolicySupported, credentialEmbedded and
     * isAccelerationRecommended null, and the unsupported types become an empty list.
     */
    public ViewDataAccelerationViewModel(final Integer viewId, final String accelerationState, final Boolean allowedByAdmin) {
        this(viewId, accelerationState, null, null, allowedByAdmin, null, null, null);
    }


    public String getViewId() {
        return m_viewId;
    }
    public String getAccelerationState() {
        return m_accelerationState;
    }
    public Boolean getCredentialEmbedded() { return m_credentialEmbedded; }
    public Boolean getHasResource() { return m_hasResource; }
    public Boolean getDataFreshnessPolicySupported() { return m_dataFreshnessPolicySupported; }
    public Boolean getAllowedByAdmin() { return m_allowedByAdmin; }
    public List<String> getUnsupportedDatasourceTypes() { return m_unsupportedDatasourceTypes; }
    public Boolean getIsAccelerationRecommended() { return m_isAccelerationRecommended; }
}
