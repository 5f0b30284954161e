/*
 * Reply listing customized views, plus the id of the default one.
 */
package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.service.session.BaseResponse;

public class GetCustomizedViewsResponse extends BaseResponse
{
   public CustomizedViewVo[] customizedViews;
   public Integer defaultCustomizedViewId;
}
