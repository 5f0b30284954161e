package com.elverel.domain.authorization;

/**
 * Capabilities that permissions grant. Stored by constant name (capabilities.name), so a constant
 * must not be renamed. ExplicitPermission equality and hashing use these constants, so two
 * ICapability objects with the same Cap count as one permission.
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
    project_leader, inherited_project_leader,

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
    web_authoring,

    // flows, connections, metrics and data
    execute,
    web_authoring_for_flows,
    edit_published_connection,
    create_refresh_metrics,
    explain_data,
    create_data_alert,
    xml_save_as,
    add_new_datasource,
    ask_data,
    create,

    // personal space
    personal_space, write_personal_space,

    // user-level capabilities
    can_query_other_users,
    can_view_all_content,
    operate_edge_pool,

    PROJECT_WRITE,
    CONTENT_MOVE,
    WORKBOOK_WRITE,
    MANAGE_SUBSCRIPTION_RESOURCE;
}
