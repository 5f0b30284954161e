/*
 * Proceeds into getFieldValues on WebClientContentAppService; with nine state slots it carries the
 * most arguments of these closures, adding LocalizationInfo and a content type ahead of the same
 * field, query, paging and filter values the mixed-content closure uses.
 */
package com.elverel.api.webclient.impl;

import com.elverel.api.webclient.FilterParams;
import com.elverel.api.webclient.PagingParams;
import com.elverel.domain.LocalizationInfo;
import com.elverel.domain.user.IAuthenticatedUser;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class WebClientContentAppService$AjcClosure23 extends AroundClosure {
  public WebClientContentAppService$AjcClosure23(Object[] _args) {
    super(_args);
  }

  public Object run(Object[] _args) {
    WebClientContentAppService service = (WebClientContentAppService) this.state[0];
    IAuthenticatedUser user = (IAuthenticatedUser) this.state[1];
    LocalizationInfo localizationInfo = (LocalizationInfo) this.state[2];
    // Slots 3 to 5 are all String, so their order rests only on agreement with the code that
    // builds the array; a swap fails no cast.
    String contentType = (String) this.state[3];
    String fieldName = (String) this.state[4];
    String query = (String) this.state[5];
    PagingParams pagingParams = (PagingParams) this.state[6];
    FilterParams filterParams = (FilterParams) this.state[7];
    JoinPoint joinPoint = (JoinPoint) this.state[8];
    Object ret =   WebClientContentAppService.getFieldValues_aroundBody22(service,  user, localizationInfo,  contentType,  fieldName,  query,  pagingParams,  filterParams, joinPoint);
    return ret;
  }
}
