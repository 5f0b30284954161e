/*
 * Adds product key and core licensing lists on top of aggregated server licensing numbers, which
 * the constructor hands to the superclass as an existing instance.
 */
package com.elverel.api.webclient.viewmodels;

import java.util.List;

public class LicensingInfoViewModel extends ServerLicensingAggregatedNumbersViewModel {

    public final List<ProductKeyInfoViewModel> productKeyInfos;
    public final List<CoreLicensingInfoViewModel> coreLicensingInfos;

    public LicensingInfoViewModel(List<ProductKeyInfoViewModel> productKeyInfos, List<CoreLicensingInfoViewModel> coreLicensingInfos, ServerLicensingAggregatedNumbersViewModel serverLicensingAggregatedNumbersViewModel) {
        super(serverLicensingAggregatedNumbersViewModel);
        this.productKeyInfos = productKeyInfos;
        this.coreLicensingInfos = coreLicensingInfos;
    }
}
