/*
 * Looks up databases and their tables from connection XML that a REST request sends as base64
 * text, and returns them as response view models. A call first checks that the
 * "AssetAnchorService" feature is active, then decodes the XML and passes it to the asset anchor
 * service. Each returned database asset is then mapped, with its tables, into a response anchor.
 * Failures become REST errors: forbidden or disabled-feature errors become a forbidden response,
 * argument errors become an invalid-parameter bad request, and anything else becomes a generic bad
 * request.
 */
package com.elverel.api.rest.assetanchor;

import com.google.common.base.Preconditions;
import com.elverel.api.rest.exceptions.BadRequestRestException;
import com.elverel.api.rest.exceptions.ForbiddenRestException;
import com.elverel.api.rest.util.RestApiErrorResponseCode;
import com.elverel.api.rest.viewmodels.DatabaseAnchorRequestType;
import com.elverel.api.rest.viewmodels.DatabaseAnchorResponseListType;
import com.elverel.api.rest.viewmodels.DatabaseAnchorResponseType;
import com.elverel.api.rest.viewmodels.TableAnchorListType;
import com.elverel.api.rest.viewmodels.TableAnchorType;
import com.elverel.api.rest.viewmodels.TsRequest;
import com.elverel.api.rest.viewmodels.TsResponse;
import com.elverel.domain.assetanchor.IAssetAnchorService;
import com.elverel.domain.assetanchor.models.DatabaseConnectionLookupParams;
import com.elverel.domain.assetanchor.models.DatabaseLookupAsset;
import com.elverel.domain.assetanchor.models.TableLookupAsset;
import com.elverel.domain.exceptions.FeatureNotEnabledException;
import com.elverel.domain.exceptions.ForbiddenOperationException;
import com.elverel.domain.features.activation.IFeatureActivationService;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.Base64;
import java.util.Collection;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RestApiAssetAnchorAppService {

    private final IFeatureActivationService m_featureActivationService;
    private final IAssetAnchorService m_assetAnchorService;

    @Autowired
    public RestApiAssetAnchorAppService(
        IFeatureActivationService featureActivationService,
        IAssetAnchorService assetAnchorService) {
      this.m_featureActivationService = featureActivationService;
      this.m_assetAnchorService = assetAnchorService;
    }

    /**
     * The feature check runs before the request is read, so a disabled feature gives a forbidden
     * error even for a malformed body. A null request throws NullPointerException from extraction,
     * which falls to the generic catch.
     */
    public TsResponse databaseAndTablesLookup(IAuthenticatedUser authUser, TsRequest request) {
        try {
            checkFeatureEnabledOrThrow();
            byte[] connectionXml = extractConnectionXml(request);
            DatabaseConnectionLookupParams lookupRequest = DatabaseConnectionLookupParams.builder()
                .connectionXml(connectionXml)
                .build();
            Collection<DatabaseLookupAsset> assets = m_assetAnchorService.lookupDatabaseAndTables(authUser, lookupRequest);
            TsResponse response = new TsResponse();
            DatabaseAnchorResponseListType anchors = new DatabaseAnchorResponseListType();
            // An empty asset collection still yields a response with an empty database anchor list
            // rather than no anchors element.
            Collection<DatabaseAnchorResponseType> databases = assets.stream().map(o -> convertToDatabaseAnchorResponseType(o)).collect(Collectors.toUnmodifiableList());
            anchors.getDatabaseAnchor().addAll(databases);
            response.setDatabaseAnchors(anchors);
            return response;
        } catch (ForbiddenOperationException | FeatureNotEnabledException e) {
            throw new ForbiddenRestException(RestApiErrorResponseCode.ASSET_ANCHOR_RETRIEVAL_FORBIDDEN, "errors.forbidden.detail.asset_anchor.forbidden", e, authUser.getName());
        } catch (IllegalArgumentException e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.ASSET_ANCHOR_INVALID_PARAMETER, "errors.bad_request.detail.invalid_asset_anchor_parameter", e);
        } catch (Exception e) {
            throw new BadRequestRestException(RestApiErrorResponseCode.GENERIC_ASSET_ANCHOR_ERROR, "errors.bad_request.detail.generic_asset_anchor_error", e);
        }
    }

    /**
     * Returns the raw decoded bytes and does not parse the XML. A missing anchor, missing
     * connection params, or blank text all throw IllegalArgumentException.
     */
    private byte[] extractConnectionXml(TsRequest request) {
        DatabaseAnchorRequestType databaseAnchor = request.getDatabaseAnchor();
        Preconditions.checkArgument(databaseAnchor != null && databaseAnchor.getConnectionParams() != null);
        String base64xml = databaseAnchor.getConnectionParams().getBase64Xml();
        // Whitespace-only input is rejected here, because trimming would leave nothing to decode.
        Preconditions.checkArgument(base64xml != null && !base64xml.trim().isEmpty());
        // Surrounding whitespace is trimmed before decoding, so text such as " QUJD\n" decodes
        // like "QUJD". Embedded line breaks still make the basic decoder throw.
        return Base64.getDecoder().decode(base64xml.trim());
    }

    private void checkFeatureEnabledOrThrow() {
        if (!m_featureActivationService.isFeatureActive("AssetAnchorService")) {
            throw new FeatureNotEnabledException("AssetAnchorService feature not enabled");
        }
    }

    /**
     * Copies the asset's luid into the response id and each table's luid, name and full name into
     * a table anchor. The table list is always set, and is empty when the asset has no tables.
     */
    private DatabaseAnchorResponseType convertToDatabaseAnchorResponseType(DatabaseLookupAsset asset) {
        DatabaseAnchorResponseType anchorResponse = new DatabaseAnchorResponseType();
        anchorResponse.setConnectionName(asset.getConnectionName());
        anchorResponse.setId(asset.getLuid());
        TableAnchorListType tableAnchorListType = new TableAnchorListType();
        for (TableLookupAsset tableAsset : asset.getTableLookupAssets()) {
            TableAnchorType tableAnchorType = new TableAnchorType();
            tableAnchorType.setId(tableAsset.getLuid());
            tableAnchorType.setName(tableAsset.getName());
            tableAnchorType.setFullName(tableAsset.getFullName());
            tableAnchorListType.getTableAnchor().add(tableAnchorType);
        }
        anchorResponse.setTableAnchors(tableAnchorListType);
        return anchorResponse;
    }
}
