/*
 * Forwards feature treatment lookups from the remote interface to the domain online feature
 * service, with one method each for boolean, float, int and string values. Each method passes the
 * feature name, the user and site identifiers and the caller's default unchanged. The domain
 * service therefore decides when the default is used.
 */
package com.elverel.model.workgroup.recommendations.proxies;

import com.elverel.domain.featureservice.IOnlineFeatureService;
import com.elverel.recommendations.remote.interfaces.featureservice.IRemoteOnlineFeatureService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class OnlineFeatureServiceProxy implements IRemoteOnlineFeatureService
{
	@Override
  public boolean getTreatmentBooleanWithDefault( String featureName, String userLuid, String currentSiteLUID, boolean defaultValue )
  {
    return m_featureService.getTreatmentBooleanWithDefault( featureName, userLuid, currentSiteLUID, defaultValue );
  }

	@Override
  public float getTreatmentFloatWithDefault( String featureName, String userLuid, String currentSiteLUID, float defaultValue )
  {
    return m_featureService.getTreatmentFloatWithDefault( featureName, userLuid, currentSiteLUID, defaultValue );
  }

	@Override
  public int getTreatmentIntWithDefault( String featureName, String userLuid, String currentSiteLUID, int defaultValue )
  {
    return m_featureService.getTreatmentIntWithDefault( featureName, userLuid, currentSiteLUID, defaultValue );
  }

	@Override
  public String getTreatmentStringWithDefault( String featureName, String userLuid, String currentSiteLUID, String defaultValue )
  {
    // This is the only variant that returns a reference type, so its result can be null whenever
    // the domain service returns null.
    return m_featureService.getTreatmentStringWithDefault( featureName, userLuid, currentSiteLUID, defaultValue );
  }
  
  @Autowired
  private IOnlineFeatureService m_featureService;

}
