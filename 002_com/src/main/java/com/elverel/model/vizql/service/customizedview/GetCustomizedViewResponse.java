package com.elverel.model.vizql.service.customizedview;

import com.elverel.model.vizql.service.session.BaseResponse;

/**
 * The json object to return for a vizql command that returns the data
 * in a customize view
 */
public class GetCustomizedViewResponse extends BaseResponse
{
   /**
    * Left null by the no-argument constructor until assigned.
    */
   public CustomizedViewVo cv;
   
   public GetCustomizedViewResponse() {}
}
