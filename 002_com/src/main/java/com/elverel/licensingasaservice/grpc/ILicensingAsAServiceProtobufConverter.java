/*
 * Declares how answers of the licensing service become domain values: two response kinds yield one
 * licence description, three yield maps keyed by string, and three yield booleans. Only the result
 * type for each response is fixed here; how fields map is left to implementations.
 */
package com.elverel.licensingasaservice.grpc;

import com.vallalor.laas.v1.GetLicenseInfoResponse;
import com.vallalor.laas.v1.GetProductKeySerialsResponse;
import com.vallalor.laas.v1.IsOEMLicenseResponse;
import com.vallalor.laas.v1.IsTrialResponse;
import com.vallalor.laas.v1.LookupByProductKeyResponse;
import com.vallalor.laas.v1.LookupCapacitiesAndFilterDuplicatesResponse;
import com.vallalor.laas.v1.LookupServersAndFilterDuplicatesResponse;
import com.vallalor.laas.v1.NeedValidLicenseResponse;
import com.elverel.domain.licensing.ILicenseInfo;

import java.util.Map;

/**
 * Turns the answers of the licensing service into the licensing objects of the domain.
 */
public interface ILicensingAsAServiceProtobufConverter {
    ILicenseInfo toLicenseInfoBusinessLayerEntity(GetLicenseInfoResponse response);

    ILicenseInfo toLicenseInfoBusinessLayerEntity(LookupByProductKeyResponse response);

    /**
     * Unlike the two lookup conversions below, this map holds plain strings rather than licence
     * descriptions.
     */
    Map<String, String> toGetProductKeySerialsBusinessLayerEntity(GetProductKeySerialsResponse response);

    Map<String, ILicenseInfo> toLookupServersAndFilterDuplicatesBusinessLayerEntity(LookupServersAndFilterDuplicatesResponse response);

    Map<String, ILicenseInfo> toLookupCapacitiesAndFilterDuplicatesBusinessLayerEntity(LookupCapacitiesAndFilterDuplicatesResponse response);

    boolean toIsOemLicenseBusinessEntity(IsOEMLicenseResponse response);

    boolean toIsTrialBusinessEntity(IsTrialResponse response);

    boolean toNeedValidLicenseBusinessEntity(NeedValidLicenseResponse response);
}
