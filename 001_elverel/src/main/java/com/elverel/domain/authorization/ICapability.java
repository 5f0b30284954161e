package com.elverel.domain.authorization;

public interface ICapability {
  /**
   * ExplicitPermission equality and hashing use these constants, so two ICapability objects with
   * the same Cap count as one permission.
   */
  public enum Cap {
    // data source
    read, write,

    // workbook - view
    filter, exclude, keep_only, add_comment, view_comments,

    // workbook/datasource/project
    administrator,
    create_groups,
    delete, change_permissions, rename,
    transfer_ownership,
    change_hierarchy,

    // projects
    project_leader,

    // workbooks
    publish,

    // View
    share_view, draw,
    add_tag, add_favorite,
    select, tooltip, highlight, url_link,

    // Not exposed on UI
    content_admin,

    // Deems if stateful url (bookmarking url) for a workbook is allowed
    stateful_url,

    // Can connect to a datasource or ask for connection parameters
    connect,

    // workbook view
    export_data, export_image, export_xml, vud,

    // project
    web_authoring;
  }

  /**
   * This numeric id is separate from the Cap enum; getCapability(Integer) looks a capability up by
   * it.
   */
  int getId();
  Cap getCap();
  Integer getDisplayOrder();
}
