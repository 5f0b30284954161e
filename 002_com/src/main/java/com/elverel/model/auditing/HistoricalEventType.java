/*
 * Defines the fixed set of audit history event types, each pairing a numeric id with display text
 * and an action category string taken from ActionType. When the class loads, the constants are
 * built first, each through the constructor that copies its ActionType's string. The static block
 * then walks every constant, stops the class from loading if two constants share an id, and
 * publishes a read-only map from id to constant in CACHE. Code that holds a numeric id uses CACHE
 * to get the constant back, because the ids follow neither declaration order nor ordinal
 * positions.
 */
package com.elverel.model.auditing;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constant order sets ordinal() and the order of values() but has no link to the ids. Inserting a
 * constant shifts the ordinals of all later constants but leaves their ids alone, and a reused id
 * is caught only when the class loads.
 */
public enum HistoricalEventType {

	// Access events
	LOGIN(1, "Login", ActionType.ACTION_ACCESS),
	/**
	 * Access events use ACTION_ACCESS, and so do view and data source reads, downloads, site
	 * switches and token events further down, so the category is not specific to sign-in.
	 */
	LOGOUT(2, "Logout", ActionType.ACTION_ACCESS),
	
	// User events
	CREATE_USER(3, "Create User", ActionType.ACTION_CREATE),
	DELETE_USER(4, "Delete User", ActionType.ACTION_DELETE),
	
	// System User events
	ACTIVATE_SYSTEM_USER(5, "Activate System User", ActionType.ACTION_UPDATE),
	DEACTIVATE_SYSTEM_USER(6, "Deactivate System User", ActionType.ACTION_UPDATE),
	CREATE_SYSTEM_USER(7, "Create System User", ActionType.ACTION_CREATE),
	DELETE_SYSTEM_USER(8, "Delete System User", ActionType.ACTION_DELETE),
	UPDATE_SYSTEM_USER(9, "Update System User", ActionType.ACTION_UPDATE),
	UPDATE_SYSTEM_USER_PASSWORD(10, "Update System User Password", ActionType.ACTION_UPDATE),
	UPDATE_SYSTEM_USER_FRIENDLY_NAME(11, "Update System User Friendly Name", ActionType.ACTION_UPDATE),
	UPDATE_SYSTEM_USER_EMAIL(12, "Update System User Email", ActionType.ACTION_UPDATE),
	/**
	 * Id 1013 breaks the consecutive 5 to 18 run of user ids. This constant is at ordinal 12,
	 * while START_SYSTEM_USER_PASSWORD_RESET below has id 13 at ordinal 13, so ids and ordinals
	 * cannot be swapped. CACHE.get(1013) returns this constant.
	 */
	UPDATE_SYSTEM_USER_IMAGE(1013, "Update System User Profile Picture", ActionType.ACTION_UPDATE),
	START_SYSTEM_USER_PASSWORD_RESET(13, "Start System User Password Reset", ActionType.ACTION_UPDATE),
	COMPLETE_SYSTEM_USER_PASSWORD_RESET(14, "Complete System User Password Reset", ActionType.ACTION_UPDATE),
	UPDATE_USER_LICENSING_ROLE(15, "Update User Licensing Role", ActionType.ACTION_UPDATE),
	UPDATE_USER_PUBLISHER_STATE(16, "Update User Publisher State", ActionType.ACTION_UPDATE),
	UPDATE_USER_ADMIN_LEVEL(17, "Update User Admin Level", ActionType.ACTION_UPDATE),
	UPDATE_USER_SITE_ROLE(18, "Update User Site Role", ActionType.ACTION_UPDATE),
	
	// Project events
	CREATE_PROJECT(30, "Create Project", ActionType.ACTION_CREATE),
	DELETE_PROJECT(31, "Delete Project", ActionType.ACTION_DELETE),
	ACTIVATE_PROJECT(32, "Activate Project", ActionType.ACTION_UPDATE),
	DEACTIVATE_PROJECT(33, "Deactivate Project", ActionType.ACTION_UPDATE),
	UPDATE_PROJECT(34, "Update Project", ActionType.ACTION_UPDATE),
	/**
	 * Ownership changes and moves are FROM/TO pairs with consecutive ids (35/36, 37/38). The same
	 * pattern is used below for workbooks, data sources, flows, data roles, metrics, collections,
	 * published connections and flow drafts.
	 */
	CHOWN_PROJECT_FROM(35, "Change Project Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_PROJECT_TO(36, "Change Project Ownership To", ActionType.ACTION_UPDATE),
	MOVE_PROJECT_FROM(37, "Move Project From", ActionType.ACTION_UPDATE),
	MOVE_PROJECT_TO(38, "Move Project To", ActionType.ACTION_UPDATE),
	
	// Group events
	UPDATE_GROUP_NAME(39, "Update Group Name", ActionType.ACTION_UPDATE),
	CREATE_GROUP(40, "Create Group", ActionType.ACTION_CREATE),
	DELETE_GROUP(41, "Delete Group", ActionType.ACTION_DELETE),
	ADD_USER_TO_GROUP(42, "Add User to Group", ActionType.ACTION_UPDATE),
	/**
	 * Removing a member carries ACTION_DELETE while ADD_USER_TO_GROUP above carries ACTION_UPDATE,
	 * so grouping events by action puts the two halves of a membership change in different
	 * buckets.
	 */
	REMOVE_USER_FROM_GROUP(43, "Remove User from Group", ActionType.ACTION_DELETE),
	
	// Schedule events
	CREATE_SCHEDULE(50, "Create Schedule", ActionType.ACTION_CREATE),
	DELETE_SCHEDULE(51, "Delete Schedule", ActionType.ACTION_DELETE),
	ENABLE_SCHEDULE(52, "Enable Schedule", ActionType.ACTION_UPDATE),
	DISABLE_SCHEDULE(53, "Disable Schedule", ActionType.ACTION_UPDATE),
	UPDATE_SCHEDULE(54, "Update Schedule", ActionType.ACTION_UPDATE),
	/**
	 * No constant has an id from 55 to 58, so CACHE.get(55) returns null. The static block only
	 * rejects ids that repeat within this enum.
	 */
	UPDATE_TASK_STATE(59, "Update Task State", ActionType.ACTION_UPDATE),
	
	// Additional Task events
	CREATE_WORKBOOK_TASK(60, "Create Workbook Task", ActionType.ACTION_CREATE),
	CREATE_DATASOURCE_TASK(61, "Create Data Source Task", ActionType.ACTION_CREATE),
	DELETE_WORKBOOK_TASK(62, "Delete Workbook Task", ActionType.ACTION_DELETE),
	DELETE_DATASOURCE_TASK(63, "Delete Data Source Task", ActionType.ACTION_DELETE),
	UPDATE_WORKBOOK_TASK(64, "Update Workbook Task", ActionType.ACTION_UPDATE),
	UPDATE_DATASOURCE_TASK(65, "Update Data Source Task", ActionType.ACTION_UPDATE),
	MOVE_WORKBOOK_TASK_FROM(66, "Move Workbook Task from Schedule", ActionType.ACTION_UPDATE),
	MOVE_WORKBOOK_TASK_TO(67, "Move Workbook Task to Schedule", ActionType.ACTION_UPDATE),
	MOVE_DATASOURCE_TASK_FROM(68, "Move Data Source Task from Schedule", ActionType.ACTION_UPDATE),
	MOVE_DATASOURCE_TASK_TO(69, "Move Data Source Task to Schedule", ActionType.ACTION_UPDATE),
	
	// Additional Site events
	CREATE_SITE(70, "Create Site", ActionType.ACTION_CREATE),
	DELETE_SITE(71, "Delete Site", ActionType.ACTION_DELETE),
	ACTIVATE_SITE(72, "Activate Site", ActionType.ACTION_UPDATE),
	SUSPEND_SITE(73, "Suspend Site", ActionType.ACTION_UPDATE),
	LOCK_SITE(74, "Lock Site", ActionType.ACTION_UPDATE),
	UPDATE_SITE(75, "Update Site", ActionType.ACTION_UPDATE),
	/**
	 * The site switch pair is classed as access, while every other FROM/TO pair in this enum
	 * carries ACTION_UPDATE.
	 */
	SWITCH_SITE_FROM(76, "Switch Site From", ActionType.ACTION_ACCESS),
	SWITCH_SITE_TO(77, "Switch Site To", ActionType.ACTION_ACCESS),
	
	// Additional View events
	ACTIVATE_VIEW(80, "Activate View", ActionType.ACTION_UPDATE),
	DEACTIVATE_VIEW(81, "Deactivate View", ActionType.ACTION_UPDATE),
	DELETE_VIEW(82, "Delete View", ActionType.ACTION_DELETE),
	PUBLISH_VIEW(83, "Publish View", ActionType.ACTION_PUBLISH),
	ACCESS_VIEW(84, "Access View", ActionType.ACTION_ACCESS),
	UPDATE_VIEW(85, "Update View", ActionType.ACTION_UPDATE),
	DOWNLOAD_VIEW(86, "Download View", ActionType.ACTION_ACCESS),
	ACCESS_AUTHORING_VIEW(87, "Access Authoring View", ActionType.ACTION_ACCESS),
	
	// Additional Workbook events
	UPDATE_WORKBOOK(89, "Update Workbook", ActionType.ACTION_UPDATE),
	ACTIVATE_WORKBOOK(90, "Activate Workbook", ActionType.ACTION_UPDATE),
	DEACTIVATE_WORKBOOK(91, "Deactivate Workbook", ActionType.ACTION_UPDATE),
	DELETE_WORKBOOK(92, "Delete Workbook", ActionType.ACTION_DELETE),
	PUBLISH_WORKBOOK(93, "Publish Workbook", ActionType.ACTION_PUBLISH),
	SHOW_WORKBOOK_TABS(94, "Show Workbook Tabs", ActionType.ACTION_UPDATE),
	HIDE_WORKBOOK_TABS(95, "Hide Workbook Tabs", ActionType.ACTION_UPDATE),
	SHOW_WORKBOOK_TOOLBAR(96, "Show Workbook Toolbar", ActionType.ACTION_UPDATE),
	HIDE_WORKBOOK_TOOLBAR(97, "Hide Workbook Toolbar", ActionType.ACTION_UPDATE),
	UPDATE_WORKBOOK_STATEFUL_SHARE_SETTINGS(98, "Update Workbook Stateful Sharing Setting", ActionType.ACTION_UPDATE),
	DOWNLOAD_WORKBOOK(99, "Download Workbook", ActionType.ACTION_ACCESS),
	CHOWN_WORKBOOK_FROM(100, "Change Workbook Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_WORKBOOK_TO(101, "Change Workbook Owner To", ActionType.ACTION_UPDATE),
	MOVE_WORKBOOK_FROM(102, "Move workbook from", ActionType.ACTION_UPDATE),
	MOVE_WORKBOOK_TO(103, "Move workbook to", ActionType.ACTION_UPDATE),
	
	// Additional Data Source events
	UPDATE_DATASOURCE(109, "Update Data Source", ActionType.ACTION_UPDATE),
	PUBLISH_DATASOURCE(110, "Publish Data Source", ActionType.ACTION_PUBLISH),
	DELETE_DATASOURCE(111, "Delete Data Source", ActionType.ACTION_DELETE),
	ACCESS_DATASOURCE(112, "Access Data Source", ActionType.ACTION_ACCESS),
	DOWNLOAD_DATASOURCE(113, "Download Data Source", ActionType.ACTION_ACCESS),
	CHOWN_DATASOURCE_FROM(114, "Change Data Source Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_DATASOURCE_TO(115, "Change Data Source Ownership To", ActionType.ACTION_UPDATE),
	MOVE_DATASOURCE_FROM(116, "Move datasource from", ActionType.ACTION_UPDATE),
	MOVE_DATASOURCE_TO(117, "Move datasource to", ActionType.ACTION_UPDATE),
	/**
	 * Id 170 lies outside this group's 109 to 117 run, between the 160s OAuth ids and the 171
	 * rekey id. A new id must therefore be checked against the whole enum, not just the block it
	 * sits in.
	 */
	ACCESS_DATASOURCE_REMOTELY(170, "Acesss Data Source Remotely", ActionType.ACTION_ACCESS),
	
	// Comment events
	ADD_COMMENT(120, "Add Comment", ActionType.ACTION_CREATE),
	UPDATE_COMMENT(121, "Update Comment", ActionType.ACTION_UPDATE),
	DELETE_COMMENT(122, "Delete Comment", ActionType.ACTION_DELETE),
	
	// Extract events
	CREATE_DATASOURCE_EXTRACTS(128, "Create Datasource Extracts", ActionType.ACTION_UPDATE),
	/**
	 * Extract creation is classed as ACTION_UPDATE, not ACTION_CREATE, so a filter on
	 * ACTION_CREATE will not return either of these two events.
	 */
	CREATE_WORKBOOK_EXTRACTS(129, "Create Workbook Extracts", ActionType.ACTION_UPDATE),
	REFRESH_WORKBOOK_EXTRACT_FULL(130, "Refresh Workbook Extract", ActionType.ACTION_UPDATE),
	REFRESH_DATASOURCE_EXTRACT_FULL(131, "Refresh Data Source Extract", ActionType.ACTION_UPDATE),
	REFRESH_WORKBOOK_EXTRACT_INCREMENTAL(132, "Increment Workbook Extract", ActionType.ACTION_UPDATE),
	REFRESH_DATASOURCE_EXTRACT_INCREMENTAL(133, "Increment Data Source Extract", ActionType.ACTION_UPDATE),
	REPLACE_DATASOURCE_EXTRACT(134, "Replace Data Source Extract", ActionType.ACTION_UPDATE),
	APPEND_TO_DATASOURCE_EXTRACT(135, "Append to Data Source Extract", ActionType.ACTION_UPDATE),
	/**
	 * Id 206 follows UPGRADE_EXTRACT_STORAGE (205) in number, although it is declared in this
	 * group.
	 */
	UPDATE_HYPER_DATA(206, "Update Hyper Data", ActionType.ACTION_UPDATE),
	
	// Destructive extracts operation events
	ENCRYPT_WORKBOOK_EXTRACTS(136, "Encrypt Workbook Extracts", ActionType.ACTION_UPDATE),
	DECRYPT_WORKBOOK_EXTRACTS(137, "Decrypt Workbook Extracts", ActionType.ACTION_UPDATE),
	ENCRYPT_DATASOURCE_EXTRACTS(138, "Encrypt Data Source Extracts", ActionType.ACTION_UPDATE),
	DECRYPT_DATASOURCE_EXTRACTS(139, "Decrypt Data Source Extracts", ActionType.ACTION_UPDATE),
	SHALLOW_REKEY_WORKBOOK_EXTRACTS(171, "Shallow-Rekey Workbook Extracts", ActionType.ACTION_UPDATE),
	DEEP_REKEY_WORKBOOK_EXTRACTS(172, "Deep-Rekey Workbook Extracts", ActionType.ACTION_UPDATE),
	SHALLOW_REKEY_DATASOURCE_EXTRACTS(173, "Shallow-Rekey Data Source Extracts", ActionType.ACTION_UPDATE),
	DEEP_REKEY_DATASOURCE_EXTRACTS(174, "Deep-Rekey Data Source Extracts", ActionType.ACTION_UPDATE),
	ENCRYPT_WORKBOOK_EXTRACTS_REQUEST(175, "Encrypt Workbook Extracts Request", ActionType.ACTION_UPDATE),
	DECRYPT_WORKBOOK_EXTRACTS_REQUEST(176, "Decrypt Workbook Extracts Request", ActionType.ACTION_UPDATE),
	DEEP_REKEY_WORKBOOK_EXTRACTS_REQUEST(177, "Deep-Rekey Workbook Extracts Request", ActionType.ACTION_UPDATE),
	ENCRYPT_DATASOURCE_EXTRACTS_REQUEST(178, "Encrypt Data Source Extracts Request", ActionType.ACTION_UPDATE),
	DECRYPT_DATASOURCE_EXTRACTS_REQUEST(179, "Decrypt Data Source Extracts Request", ActionType.ACTION_UPDATE),
	/**
	 * The request ids jump from 179 to 200 here and continue through 204 in the next constants.
	 * Most of the ids from 180 to 197 belong to flow and flow task constants declared further
	 * down.
	 */
	DEEP_REKEY_DATASOURCE_EXTRACTS_REQUEST(200, "Deep-Rekey Data Source Extracts Request", ActionType.ACTION_UPDATE),
	CHANGE_SITE_EXTRACT_ENCRYPTION_MODE(201, "Change Site Extract Encryption Mode", ActionType.ACTION_UPDATE),
	REKEY_SITE_EXTRACTS_REQUEST(202, "Rekey Site Extracts Request", ActionType.ACTION_UPDATE),
	ENCRYPT_SITE_EXTRACTS_REQUEST(203, "Encrypt Site Extracts Request", ActionType.ACTION_UPDATE),
	DECRYPT_SITE_EXTRACTS_REQUEST(204, "Decrypt Site Extracts Request", ActionType.ACTION_UPDATE),
	
	UPGRADE_EXTRACT_STORAGE(205, "Upgrade Extract Storage", ActionType.ACTION_UPDATE),
	
	// Extract Refresh Task events - paused for being unused
	SEND_REFRESH_PRE_PAUSE_EMAIL(294, "Send Extract Refresh Pre-suspend E-Mail", ActionType.ACTION_SEND_EMAIL),
	/**
	 * Ids 294 and 295 continue the 290 to 293 run of view data events declared near the end, not
	 * the 140s subscription ids that follow here.
	 */
	PAUSE_EXTRACT_REFRESH_TASK(295, "Suspend Extract Refresh Due to Inactivity", ActionType.ACTION_UPDATE),
	
	// Subscription events
	SEND_SUBSCRIPTION_EMAIL_FOR_WORKBOOK(140, "Send Subscription E-Mail For Workbook", ActionType.ACTION_SEND_EMAIL),
	SEND_SUBSCRIPTION_EMAIL_FOR_VIEW(141, "Send Subscription E-Mail For View", ActionType.ACTION_SEND_EMAIL),
	CREATE_SUBSCRIPTION_TASK(142, "Create Subscription Task", ActionType.ACTION_CREATE),
	
	// Impersonation events
	IMPERSONATE_USER(150, "Impersonate User", ActionType.ACTION_ACCESS),
	
	// OAuth events
	REDEEM_REFRESH_TOKEN(160, "Redeem Refresh Token", ActionType.ACTION_ACCESS),
	/**
	 * All four token events, including issuing and revoking, are classed as ACTION_ACCESS rather
	 * than create or delete.
	 */
	ISSUE_REFRESH_TOKEN(161, "Issue Refresh Token", ActionType.ACTION_ACCESS),
	REVOKE_REFRESH_TOKEN(162, "Revoke Refresh Token", ActionType.ACTION_ACCESS),
	REVOKE_ACCESS_TOKEN(163, "Revoke Access Token", ActionType.ACTION_ACCESS),
	
	// Flow operation events
	UPDATE_FLOW(180, "Update Flow", ActionType.ACTION_UPDATE),
	PUBLISH_FLOW(181, "Publish Flow", ActionType.ACTION_PUBLISH),
	DELETE_FLOW(182, "Delete Flow", ActionType.ACTION_DELETE),
	DOWNLOAD_FLOW(183, "Download Flow", ActionType.ACTION_ACCESS),
	CHOWN_FLOW_FROM(184, "Change Flow Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_FLOW_TO(185, "Change Flow Ownership To", ActionType.ACTION_UPDATE),
	MOVE_FLOW_FROM(186, "Move Flow From", ActionType.ACTION_UPDATE),
	MOVE_FLOW_TO(187, "Move Flow To", ActionType.ACTION_UPDATE),
	/**
	 * Running and cancelling a flow are recorded as ACTION_UPDATE, like SAVE_FLOW, because none of
	 * the categories used in this enum is specific to runs.
	 */
	RUN_FLOW(188, "Run Flow", ActionType.ACTION_UPDATE),
	CANCEL_FLOW_RUN(189, "Cancel Flow Run", ActionType.ACTION_UPDATE),
	SAVE_FLOW(190, "Save Flow", ActionType.ACTION_UPDATE),
	
	// Data Role events
	UPDATE_DATA_ROLE(220, "Update Data Role", ActionType.ACTION_UPDATE),
	PUBLISH_DATA_ROLE(221, "Publish Data Role", ActionType.ACTION_PUBLISH),
	DELETE_DATA_ROLE(222, "Delete Data Role", ActionType.ACTION_DELETE),
	CHOWN_DATA_ROLE_FROM(223, "Change Data Role Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_DATA_ROLE_TO(224, "Change Data Role Ownership To", ActionType.ACTION_UPDATE),
	MOVE_DATA_ROLE_FROM(225, "Move Data Role From", ActionType.ACTION_UPDATE),
	MOVE_DATA_ROLE_TO(226, "Move Data Role To", ActionType.ACTION_UPDATE),
	
	// Additional Flow Task events
	CREATE_FLOW_TASK(195, "Create Flow Task", ActionType.ACTION_CREATE),
	/**
	 * Flow task ids 195 to 197 fall inside the flow range that starts at 180, although they are
	 * declared after the data role group, whose ids are in the 220s.
	 */
	DELETE_FLOW_TASK(196, "Delete Flow Task", ActionType.ACTION_DELETE),
	UPDATE_FLOW_TASK(197, "Update Flow Task", ActionType.ACTION_UPDATE),
	
	// Additional System User events
	UPDATE_SYSTEM_USER_FORCE_PASSWORD_UPDATE(210, "Update System User Force Password Update", ActionType.ACTION_UPDATE),
	UPDATE_SYSTEM_USER_RESET_LOGIN_RATE_LIMITING(211, "Update System User Reset Login Rate Limiting", ActionType.ACTION_UPDATE),
	
	// Destructive flow operation events
	ENCRYPT_FLOW_EXTRACTS(230, "Encrypt Flow Extracts", ActionType.ACTION_UPDATE),
	DECRYPT_FLOW_EXTRACTS(231, "Decrypt Flow Extracts", ActionType.ACTION_UPDATE),
	DEEP_REKEY_FLOW_EXTRACTS(232, "Deep-Rekey Flow Extracts", ActionType.ACTION_UPDATE),
	ENCRYPT_FLOW_EXTRACTS_REQUEST(233, "Encrypt Flow Extracts Request", ActionType.ACTION_UPDATE),
	DECRYPT_FLOW_EXTRACTS_REQUEST(234, "Decrypt Flow Extracts Request", ActionType.ACTION_UPDATE),
	DEEP_REKEY_FLOW_EXTRACTS_REQUEST(235, "Deep-Rekey Flow Extracts Request", ActionType.ACTION_UPDATE),
	
	// Data-Driven Alert events
	DDA_SEND_ALERT_EMAIL(236, "Send Data Driven Alert (DDA) E-Mail", ActionType.ACTION_SEND_EMAIL),
	/**
	 * Every Data-Driven Alert event uses ACTION_SEND_EMAIL, the category it shares with the
	 * subscription e-mails and the pre-suspend e-mail.
	 */
	DDA_SEND_ALERT_FAILURE_EMAIL(237, "Send Data Driven Alert (DDA) E-Mail about failing alert", ActionType.ACTION_SEND_EMAIL),
	DDA_SEND_ALERT_SUSPEND_EMAIL(238, "Send Data Driven Alert (DDA) E-Mail about suspended alert", ActionType.ACTION_SEND_EMAIL),
	
	// Database events
	UPDATE_DATABASE(250, "Update Database", ActionType.ACTION_UPDATE),
	DELETE_DATABASE(251, "Delete Database", ActionType.ACTION_DELETE),
	/**
	 * Contact changes use the FROM/TO pattern with consecutive ids 252/253, and the table group
	 * repeats it at 262/263.
	 */
	CHANGE_DATABASE_CONTACT_FROM(252, "Change Database Contact From", ActionType.ACTION_UPDATE),
	CHANGE_DATABASE_CONTACT_TO(253, "Change Database Contact To", ActionType.ACTION_UPDATE),
	CREATE_DATABASE(254, "Create Database", ActionType.ACTION_CREATE),
	
	// Table events
	UPDATE_TABLE(260, "Update Table", ActionType.ACTION_UPDATE),
	DELETE_TABLE(261, "Delete Table", ActionType.ACTION_DELETE),
	CHANGE_TABLE_CONTACT_FROM(262, "Change Table Contact From", ActionType.ACTION_UPDATE),
	CHANGE_TABLE_CONTACT_TO(263, "Change Table Contact To", ActionType.ACTION_UPDATE),
	CREATE_TABLE(264, "Create Table", ActionType.ACTION_CREATE),
	
	// Column Events
	UPDATE_COLUMN(270, "Update Column", ActionType.ACTION_UPDATE),
	DELETE_COLUMN(271, "Delete Column", ActionType.ACTION_DELETE),
	CREATE_COLUMN(272, "Create Column", ActionType.ACTION_CREATE),
	
	// Metric Events
	MOVE_METRIC_FROM(273, "Move Metric From", ActionType.ACTION_UPDATE),
	MOVE_METRIC_TO(274, "Move Metric To", ActionType.ACTION_UPDATE),
	DELETE_METRIC(275, "Delete Metric", ActionType.ACTION_DELETE),
	UPDATE_METRIC(276, "Update Metric", ActionType.ACTION_UPDATE),
	CHOWN_METRIC_FROM(277, "Change Metric Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_METRIC_TO(278, "Change Metric Ownership To", ActionType.ACTION_UPDATE),
	CREATE_METRIC(279, "Create Metric", ActionType.ACTION_CREATE),
	ACCESS_METRIC(280, "Read Metric", ActionType.ACTION_ACCESS),
	
	// Access Events
	ACCESS_SUMMARY_VIEWDATA(290, "Access Summary Data", ActionType.ACTION_ACCESS),
	EXPORT_SUMMARY_VIEWDATA(291, "Export Summary Data", ActionType.ACTION_ACCESS),
	ACCESS_UNDERLYING_VIEWDATA(292, "Access Underlying Data", ActionType.ACTION_ACCESS),
	EXPORT_UNDERLYING_VIEWDATA(293, "Export Underlying Data", ActionType.ACTION_ACCESS),

	/**
	 * This move pair has no group comment, and its ids 300/301 are kept apart from the published
	 * connection ownership pair at 350/351.
	 */
	MOVE_PUBLISHED_CONNECTION_FROM(300, "Move Published Connection from", ActionType.ACTION_UPDATE),
	MOVE_PUBLISHED_CONNECTION_TO(301, "Move Published Connection to", ActionType.ACTION_UPDATE),

	// Flow draft events
	DOWNLOAD_FLOW_DRAFT(302, "Download Flow Draft", ActionType.ACTION_ACCESS),
	DELETE_FLOW_DRAFT(303, "Delete Flow Draft", ActionType.ACTION_DELETE),
	MOVE_FLOW_DRAFT_FROM(304, "Move Flow Draft From", ActionType.ACTION_UPDATE),
	MOVE_FLOW_DRAFT_TO(305, "Move Flow Draft To", ActionType.ACTION_UPDATE),
	UPDATE_FLOW_DRAFT(306, "Update Flow Draft", ActionType.ACTION_UPDATE),
	SAVE_FLOW_DRAFT(307, "Save Flow Draft", ActionType.ACTION_UPDATE),
	ENCRYPT_FLOW_DRAFT_EXTRACTS_REQUEST(308, "Encrypt Flow Draft Extracts Request", ActionType.ACTION_UPDATE),
	DECRYPT_FLOW_DRAFT_EXTRACTS_REQUEST(309, "Decrypt Flow Draft Extracts Request", ActionType.ACTION_UPDATE),
	
	// Collection events
	CREATE_COLLECTION(310, "Create Collection", ActionType.ACTION_CREATE),
	DELETE_COLLECTION(311, "Delete Collection", ActionType.ACTION_DELETE),
	RENAME_COLLECTION(312, "Rename Collection", ActionType.ACTION_UPDATE),
	UPDATE_COLLECTION(313, "Update Collection", ActionType.ACTION_UPDATE),
	UPDATE_COLLECTION_SETTING(314, "Update Collection Setting", ActionType.ACTION_UPDATE),
	UPDATE_PUBLIC_COLLECTION_SITE_SETTING(315, "Update Public Collections Site Setting", ActionType.ACTION_UPDATE),
	CHOWN_COLLECTION_FROM(316, "Change Collection Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_COLLECTION_TO(317, "Change Collection Ownership To", ActionType.ACTION_UPDATE),
	CREATE_DATA_QUALITY_INDICATOR(318, "Create Data Quality Indicator", ActionType.ACTION_CREATE),
	DELETE_DATA_QUALITY_INDICATOR(319, "Delete Data Quality Indicator", ActionType.ACTION_DELETE),
	UPDATE_DATA_QUALITY_INDICATOR(320, "Update Data Quality Indicator", ActionType.ACTION_UPDATE),
	
	// Materialized views events
	CREATE_MATERIALIZED_VIEWS(330, "Create Materialized Views", ActionType.ACTION_CREATE),
	DELETE_MATERIALIZED_VIEWS(331, "Delete Materialized Views", ActionType.ACTION_DELETE),
	ENCRYPT_MATERIALIZED_VIEWS(332, "Encrypt Materialized Views", ActionType.ACTION_UPDATE),
	DECRYPT_MATERIALIZED_VIEWS(333, "Decrypt Materialized Views", ActionType.ACTION_UPDATE),
	REKEY_MATERIALIZED_VIEWS(334, "Rekey Materialized Views", ActionType.ACTION_UPDATE),

	// Flow draft extract events
    ENCRYPT_FLOW_DRAFT_EXTRACTS(340, "Encrypt Flow Draft Extracts", ActionType.ACTION_UPDATE),
    DECRYPT_FLOW_DRAFT_EXTRACTS(341, "Decrypt Flow Draft Extracts", ActionType.ACTION_UPDATE),
    REKEY_FLOW_DRAFT_EXTRACTS(342, "Rekey Flow Draft Extracts", ActionType.ACTION_UPDATE),

	// Published datasource connection events
	CHOWN_PUBLISHED_CONNECTION_FROM(350, "Change Published Connection Ownership From", ActionType.ACTION_UPDATE),
	CHOWN_PUBLISHED_CONNECTION_TO(351, "Change Published Connection Owner To", ActionType.ACTION_UPDATE),
	UPDATE_PUBLISHED_CONNECTION(352, "Update Published Connection", ActionType.ACTION_UPDATE),

	// Datasource triggers events
	CREATE_DATASOURCE_TRIGGER(360, "Create Data Source Trigger", ActionType.ACTION_UPDATE),
	UPDATE_DATASOURCE_TRIGGER(361, "Update Data Source Trigger", ActionType.ACTION_UPDATE),
	/**
	 * All three data source trigger events, including create and delete, carry ACTION_UPDATE, so
	 * filters on ACTION_CREATE or ACTION_DELETE miss them. The flow trigger group below does the
	 * same.
	 */
	DELETE_DATASOURCE_TRIGGER(362, "Delete Data Source Trigger", ActionType.ACTION_UPDATE),

	// Flow triggers events
	CREATE_FLOW_TRIGGER(363, "Create Flow Trigger", ActionType.ACTION_UPDATE),
	UPDATE_FLOW_TRIGGER(364, "Update Flow Trigger", ActionType.ACTION_UPDATE),
	DELETE_FLOW_TRIGGER(365, "Delete Flow Trigger", ActionType.ACTION_UPDATE),

	// Linked task events
	CREATE_LINKED_TASK(366, "Create Linked Task", ActionType.ACTION_CREATE),
	/**
	 * Unlike the trigger groups above, linked task creation and deletion use ACTION_CREATE and
	 * ACTION_DELETE.
	 */
	DELETE_LINKED_TASK(367, "Delete Linked Task", ActionType.ACTION_DELETE),
	UPDATE_LINKED_TASK(368, "Update Linked Task", ActionType.ACTION_UPDATE),
	ENABLE_LINKED_TASK_SCHEDULE(369, "Enable Schedule For Linked Task", ActionType.ACTION_UPDATE),
	/**
	 * The semicolon ends the constant list. A new constant goes before it with an id no other
	 * constant uses, or the static block stops the class from loading.
	 */
	DISABLE_LINKED_TASK_SCHEDULE(370, "Disable Schedule for Linked Task", ActionType.ACTION_UPDATE);

    /**
     * Key into CACHE. The static block ensures it is unique across constants, but the ids are
     * neither contiguous nor in declaration order.
     */
    public final int id;
    /**
     * Display text, which is separate from the inherited name() method that returns the constant's
     * identifier. For ACCESS_METRIC, this field holds "Read Metric" while name() returns
     * "ACCESS_METRIC".
     */
    public final String name;
    /**
     * Holds the String returned by ActionType.getActionType() rather than the ActionType itself,
     * so callers compare against that string form.
     */
    public final String action;

    // Index the event types by id, rejecting duplicate ids
    static {
	    // The map is filled locally and handed to CACHE only after the scan finishes, so CACHE is
	    // never given a partly filled map.
	    Map<Integer, HistoricalEventType> tmp = new HashMap<>();
            // This loop runs after every constant has been constructed, because enum constants are
            // initialized before this static block in textual order. values() returns them in
            // declaration order.
            for (HistoricalEventType et : HistoricalEventType.values()) {
                if (tmp.containsKey(et.id)) {
                    // The exception is thrown during class initialization, so the first code that
                    // touches the enum gets an ExceptionInInitializerError and later uses get
                    // NoClassDefFoundError. A single duplicate id therefore stops every event type
                    // from loading.
                    throw new IllegalArgumentException("Key already exists with ID " + et.id);
                } else {
                    // The int id is autoboxed to an Integer key. Since an exception fires on any
                    // repeat, every constant lands in the map and CACHE.size() equals
                    // values().length.
                    tmp.put(et.id, et);
                }
            }

            // The wrapper rejects put and remove with UnsupportedOperationException, and tmp is
            // never exposed elsewhere, so the mapping cannot change after loading. An id with no
            // constant, such as 19, yields null from CACHE.get.
            CACHE = Collections.unmodifiableMap(tmp);
    }

    /**
     * The static block above can assign this blank final even though it comes before the
     * declaration. Java allows a simple-name assignment there, but reading CACHE by simple name in
     * that block would not compile.
     */
    public static final Map<Integer, HistoricalEventType> CACHE;

    /**
     * Enum constructors are implicitly private, so only the constants above create instances.
     */
    HistoricalEventType(int id, String name, ActionType action) {
        this.id = id;
        this.name = name;
        // Calls getActionType() on the ActionType each constant passes, so the stored string is
        // fixed once the class loads.
        this.action = action.getActionType();
    }
}
