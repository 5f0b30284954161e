/*
 * Reply to a set-default request, carrying the customized view named as default.
 */
package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.service.session.BaseResponse;

public class SetDefaultCustomizedViewResponse extends BaseResponse
{
   public CustomizedViewVo defaultCv;
}
