/*
 * Declares one operation that takes the caller, a string-to-string context map and a list of table
 * ids, and returns a JAXBElement wrapping table relevance recommendations.
 */
package com.elverel.api.clientxml;

import com.elverel.api.clientxml.viewmodels.TableRelevanceRecommendationsViewModel;
import com.elverel.domain.user.IAuthenticatedUser;

import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;

public abstract interface IClientXmlRecommendationsAppService
{
  public abstract JAXBElement<TableRelevanceRecommendationsViewModel> getTableRelevanceRecommendations(IAuthenticatedUser user, Map<String, String> context, List<String> tableIds);
}
