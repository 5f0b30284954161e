/*
 * Holds a customized view's fields for JSON output. With NON_NULL inclusion, null fields are left
 * out, but the primitive createdByFeature is always written, as zero when unset.
 */
package com.elverel.model.vizql.service.customizedview;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.elverel.model.vizql.service.session.UserVo;

/**
 * Customized View Value Object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CustomizedViewVo
{
   public Integer id;
   public String urlId;
   public String name;
   public Boolean isPublic;
   public int createdByFeature;
   public UserVo owner;
   public String startViewId;
   public Long repoThumbnailDataId;
   public String thumbnailId;
   public String luid;

   public CustomizedViewVo() {}
}
