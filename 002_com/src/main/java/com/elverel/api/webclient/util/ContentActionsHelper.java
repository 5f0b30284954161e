/*
 * Maps each ContentAction to the string name used for it on the web client side. The map is a
 * HashMap built once, when the class loads, and lookups read from that single shared map.
 */
package com.elverel.api.webclient.util;

import com.google.common.collect.Maps;
import com.elverel.domain.content.ContentAction;

import java.util.Map;

public class ContentActionsHelper {

  /**
   * Mapping between ContentAction and its string value
   */
  public static final Map<ContentAction, String> CONTENT_ACTION_MAPPING = createContentActionMapping();

  /**
   * Returns null for any ContentAction that is not put in the map below, and also for a null
   * argument.
   */
  public static String getContentActionString(ContentAction contentAction) {
    return CONTENT_ACTION_MAPPING.get(contentAction);
  }

  /**
   * Each put adds one entry, and a repeated key would silently overwrite the earlier string, so
   * each constant must appear only once.
   */
  private static Map<ContentAction, String> createContentActionMapping() {
    Map<ContentAction, String> mapping = Maps.newHashMap();
    mapping.put(ContentAction.ADD_COMMENT, "addComment");
    // Most CHANGE_ constants map to set plus the rest of the name in camel case, for example
    // CHANGE_OWNER to setOwner. ADD_REMOVE_TAGS and TOGGLE_DISPLAY_TABS follow the same set form.
    mapping.put(ContentAction.ADD_REMOVE_TAGS, "setTags");
    mapping.put(ContentAction.CHANGE_CERTIFICATION, "setCertification");
    mapping.put(ContentAction.CHANGE_CONNECTION, "setConnection");
    mapping.put(ContentAction.CHANGE_DESCRIPTION,"setDescription");
    mapping.put(ContentAction.CHANGE_NAME, "setName");
    mapping.put(ContentAction.CHANGE_OWNER,"setOwner");
    mapping.put(ContentAction.CHANGE_PERMISSIONS,"setPermissions");
    mapping.put(ContentAction.CHANGE_PROJECT, "setProject");
    mapping.put(ContentAction.CREATE_PROJECT,"createProject");
    // DELETE maps to the short form del, not delete.
    mapping.put(ContentAction.DELETE,"del");
    mapping.put(ContentAction.DOWNLOAD,"download");
    mapping.put(ContentAction.LAUNCH_WEB_AUTHORING,"launchWebAuthoring");
    mapping.put(ContentAction.LAUNCH_CONNECTED_EXPERIENCE,"launchConnectedExperience");
    mapping.put(ContentAction.TOGGLE_DISPLAY_TABS,"setDisplayTabs");
    // VIEW_COMMENTS and VIEW_DATA_QUALITY use the prefix see instead of view.
    mapping.put(ContentAction.VIEW_COMMENTS, "seeComments");
    // MANAGE_EXTRACT maps to refreshExtract, a name that is not derived from the constant's own
    // words.
    mapping.put(ContentAction.MANAGE_EXTRACT, "refreshExtract");
    mapping.put(ContentAction.CREATE_EXTRACTS, "createExtracts");
    mapping.put(ContentAction.EXTRACTS_TO_LIVE, "extractsToLive");
    mapping.put(ContentAction.ENCRYPT_EXTRACTS, "encryptExtracts");
    mapping.put(ContentAction.DECRYPT_EXTRACTS, "decryptExtracts");
    mapping.put(ContentAction.VERSION_MANAGEMENT, "versionManagement");
    mapping.put(ContentAction.MANAGE_FLOW, "manageFlow");
    mapping.put(ContentAction.RUN_FLOW, "runFlow");
    // NLP maps to showNlp, and CHANGE_NLP_SETTING on the next line follows the set form.
    mapping.put(ContentAction.NLP, "showNlp");
    mapping.put(ContentAction.CHANGE_NLP_SETTING, "setNlpSetting");
    mapping.put(ContentAction.CHANGE_CONTACT, "setContact");
    mapping.put(ContentAction.SEND_EMAIL, "sendEmail");
    mapping.put(ContentAction.VIEW_DATA_QUALITY, "seeDataQuality");
    mapping.put(ContentAction.UPDATE_REMOVE_DATA_QUALITY, "updateRemoveDataQuality");
    mapping.put(ContentAction.WEB_EDIT_FLOW, "webEditFlow");
    mapping.put(ContentAction.WEB_EDIT_PUBLISHED_CONNECTION, "webEditPublishedConnection");
    mapping.put(ContentAction.ENABLE_ACCELERATION, "enableAcceleration");
    mapping.put(ContentAction.DISABLE_ACCELERATION, "disableAcceleration");
    mapping.put(ContentAction.SHARE, "share");
    mapping.put(ContentAction.WHO_HAS_SEEN_THIS_VIEW, "whoHasSeenThisView");
    mapping.put(ContentAction.EDIT_DATASOURCE, "editDatasource");
    mapping.put(ContentAction.DELETE_LINKED_TASK, "deleteLinkedTask");
    mapping.put(ContentAction.EDIT_LINKED_TASK, "editLinkedTask");
    mapping.put(ContentAction.RUN_LINKED_TASK, "runLinkedTask");
    // EDIT_DATA_FRESHNESS gains a Policy suffix in its string, editDataFreshnessPolicy.
    mapping.put(ContentAction.EDIT_DATA_FRESHNESS, "editDataFreshnessPolicy");
    mapping.put(ContentAction.EDIT_ALLOWED_PUBLISHED_DATASOURCE, "editAllowedPublishedDatasource");
    mapping.put(ContentAction.CREATE_PREDICTIVE_MODEL, "createPredictiveModel");
    mapping.put(ContentAction.CREATE_SUBSCRIPTION, "createSubscription");
    return mapping;
  }


}
