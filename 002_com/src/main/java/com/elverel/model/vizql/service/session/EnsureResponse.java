/*
 * Holds the links, sheet identity and custom-view details returned by ensureLayout; ignoreUnknown
 * lets extra JSON properties be skipped when reading.
 */
package com.elverel.model.vizql.service.session;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EnsureResponse {
    public String share_link;
    public String blog_link;
    public String static_image;
    public String base_view_thumb_link;
    public String download_link;
    public String workbook_link;
    public String embedded_title;
    public String repositoryUrl;

    public String sheet_id;
    public String sheet_name;
    public Integer current_custom_view_id;
    public Object cv_warnings;
    public String guid;
    public String id;
    {
        share_link = "";
        blog_link = "";
        static_image = "";
        base_view_thumb_link = "";
        download_link = "";
        workbook_link = "";
        embedded_title = "";
        repositoryUrl = "";
        sheet_id = "";
        sheet_name = "";
        guid = "";
        id = "";
    }
}
