/*
 * Models attribute names of two kinds: standard names, each a fixed numeric protocol key with a
 * label, and custom names that wrap a caller-supplied string. Every standard constant is created
 * in the Standard holder, and the StandardAttributeName constructor registers each instance in a
 * static key-to-instance map, so getStandardAttributeName can only find a key after Standard has
 * been initialized. Custom names are valid only when non-empty and compare by string. Standard
 * names are always valid and compare by key, and a custom name never equals a standard one.
 */
package com.elverel.endeavour.client.impl;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a (possibly standard) name string for a custom attribute
 */

public abstract class AttributeName {
  /**
   * Creating these constants is what fills the lookup map. Keys need not be contiguous but must be
   * distinct, since a repeated key would replace the earlier map entry while both constants stayed
   * in use.
   */
  public static final class Standard {
    public final static AttributeName MACHINE_ID = new StandardAttributeName(1, "machine_id");
    public final static AttributeName LOCALE = new StandardAttributeName(7, "locale");
    public final static AttributeName LANGUAGE = new StandardAttributeName(8, "language");
    public final static AttributeName OS_TYPE = new StandardAttributeName(2, "os_name");
    public final static AttributeName OS_VERSION = new StandardAttributeName(3, "os_version");
    public final static AttributeName CLIENT_LIB_NAME = new StandardAttributeName(13, "client_lib_name");
    public final static AttributeName PROCESS_ID = new StandardAttributeName(4, "process_id");
    public final static AttributeName PRODUCT_NAME = new StandardAttributeName(5, "product_name");
    public final static AttributeName PRODUCT_VERSION = new StandardAttributeName(6, "product_version");
    public final static AttributeName TSM_CLUSTER_ID = new StandardAttributeName(10, "tsm_cluster_id");
    public final static AttributeName ONLINE_POD_UUID = new StandardAttributeName(9, "online_pod_uuid");
    public final static AttributeName SERVICE_NAME = new StandardAttributeName(12, "service_name");

    public final static AttributeName INSTALLATION_TYPE = new StandardAttributeName(20003, "installation_type");
    public final static AttributeName ATR_CHAIN_IDS = new StandardAttributeName(20001, "atr_chain_ids");
    public final static AttributeName FULFILLMENT_IDS = new StandardAttributeName(20002, "fulfillment_ids");

    public final static AttributeName SITE_LUID = new StandardAttributeName(10002, "site_luid");
    public final static AttributeName SITE_ID = new StandardAttributeName(10011, "site_id");
    public final static AttributeName WORKBOOK_LUID = new StandardAttributeName(10005, "workbook_luid");
    public final static AttributeName WORKBOOK_ID = new StandardAttributeName(10001, "workbook_id");
    public final static AttributeName USER_LUID = new StandardAttributeName(10012, "user_luid");
    public final static AttributeName USER_NAME = new StandardAttributeName(14, "user_name");
    public final static AttributeName USER_EMAIL = new StandardAttributeName(15, "user_email");
    public final static AttributeName USER_ID = new StandardAttributeName(10013, "user_id");
    public final static AttributeName SYSTEM_USER_ID = new StandardAttributeName(10018, "system_user_id");
    public final static AttributeName SESSION_ID = new StandardAttributeName(10003, "session_id");
    public final static AttributeName WORKSHEET_ID = new StandardAttributeName(10010, "worksheet_id");
    public final static AttributeName DATASOURCE_ID = new StandardAttributeName(10004, "datasource_id");
    public final static AttributeName SITE_ROLE = new StandardAttributeName(10016, "site_role");
    public final static AttributeName SITE_ROLE_ID = new StandardAttributeName(10017, "site_role_id");
    public final static AttributeName DOMAIN_ID = new StandardAttributeName(10015, "domain_id");
    public final static AttributeName EVENT_ID = new StandardAttributeName(1000, "event_id");


    public final static AttributeName DATASOURCE_LUID = new StandardAttributeName(10014, "datasource_luid");
    public final static AttributeName DATASOURCE_IS_CUBE = new StandardAttributeName(10009, "datasource_is_cube");
    public final static AttributeName DATASOURCE_IS_EXTRACT = new StandardAttributeName(10007, "datasource_is_extract");
    public final static AttributeName DATASOURCE_IS_LEGACY = new StandardAttributeName(10008, "datasource_is_legacy");
    public final static AttributeName DATASOURCE_IS_PUBLISHED = new StandardAttributeName(10006, "datasource_is_published");

  }

  /**
   * Returns an instance of the named standard attribute, or null if one with that protocol key doesn't exist
   */
  public static AttributeName getStandardAttributeName(long protocolKey) {
    // Returns null for an unknown key. Standard is initialized first, because registration
    // happens only in the StandardAttributeName constructor.
    AttributeName initStandard = Standard.MACHINE_ID;
    // Example: key 7 yields Standard.LOCALE, while key 11, which no constant uses, yields null.
    return StandardAttributeName.get(protocolKey);
  }

  /**
   * No check is made here, so null or empty names are accepted and only isValid reports them.
   */
  public static AttributeName create(final String name) {
    return new CustomAttributeName(name);
  }

  /**
   * Is this a custom (i.e. non-standard) attribute name?
   */
  public abstract boolean isCustom();

  /**
   * Whether this is a valid name for use in a custom attribute
   */
  public abstract boolean isValid();


  static final class CustomAttributeName extends AttributeName {

    final private String name;

    CustomAttributeName(final String name) {
      this.name = name;
    }

    @Override
    public boolean isCustom() {
      return true;
    }

    @Override
    public boolean isValid() {
      // isNullOrEmpty does not trim, so "" and null are invalid but a name made of a single space
      // is valid.
      return !Strings.isNullOrEmpty(name);
    }

    @Override
    public String toString() {
      // Returns the raw name, which is null if the instance was created with null.
      return name;
    }

    public String getName() {
      return name;
    }
    @Override
    public boolean equals(final Object obj) {
      if(obj == this) {
        return true;
      }
      // The exact class match means a custom name never equals a standard one, even when the
      // strings look alike.
      if(obj == null || obj.getClass() != CustomAttributeName.class) {
        return false;
      }
      return name.equals(((CustomAttributeName)obj).name);
    }

    @Override
    public int hashCode() {
      return name.hashCode();
    }
  }

  static class StandardAttributeName extends AttributeName {

    private final long protocolKey;
    private final String label;

    /**
     * Filled only from the constructor and never cleared, so it holds the last instance
     * constructed for each key.
     */
    private static Map<Long, StandardAttributeName> map = new HashMap<>();

    static StandardAttributeName get(long protocolKey) {
      return map.get(protocolKey);
    }

    StandardAttributeName(long protocolKey, String label) {
      this.protocolKey = protocolKey;
      this.label = label;
      // Registration happens here rather than in Standard, so any instance built with a reused
      // key, even outside Standard, replaces the earlier one as the result of get.
      map.put(protocolKey, this);
    }

    /**
     * Returns the key constant defined in the fb protocol file
     */
    long getProtocolKey() {return protocolKey;}

    @Override
    public boolean isCustom() {
      return false;
    }

    @Override
    public boolean isValid() {
      return true;
    }

    @Override
    public String toString() {
      // Example: LOCALE prints as "locale(7)".
      return String.format("%s(%s)", label, protocolKey);
    }

    @Override
    public boolean equals(final Object obj) {
      if(obj == this) {
        return true;
      }
      // The class is not final, but the exact class check keeps subclass instances from ever
      // comparing equal to it.
      if(obj == null || obj.getClass() != StandardAttributeName.class) {
        return false;
      }
      // Only the key matters, so two instances with the same key and different labels are equal.
      return protocolKey == ((StandardAttributeName)obj).protocolKey;
    }

    @Override
    public int hashCode() {
      // The cast keeps the low 32 bits of the key; equal keys give equal hashes, which matches
      // equals.
      return (int)protocolKey;
    }

  }

}
