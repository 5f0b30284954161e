/*
 * Wraps the tracing implementation's attribute-name type in a small immutable value class, so
 * callers of the tracing API name attributes without touching the implementation. Each standard
 * constant wraps the implementation constant of the same name, create wraps a custom one, and
 * getImpl returns the wrapped object to the implementation. Equality, hash code and text all
 * delegate to the wrapped name, so two wrappers of equal names are interchangeable, for example as
 * map keys.
 */
package io.opentelemetry.common;

import java.util.Objects;

import javax.annotation.concurrent.Immutable;

/**
 * The name of an attribute of a span or event, as the tracing API takes it. It wraps the name of
 * the tracing implementation ({@code com.elverel.endeavour.client.impl.AttributeName}), which
 * {@link #getImpl()} hands back to the implementation; the standard names are those of the
 * implementation.
 */
@Immutable
public class AttributeName {

  /** The standard attribute names. */
  public static final class Standard {
    /**
     * Each constant is built once, when Standard is first initialised, and wraps the
     * implementation constant of the same name; it therefore equals any other wrapper of that
     * implementation object.
     */
    public static final AttributeName MACHINE_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.MACHINE_ID);
    public static final AttributeName LOCALE = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.LOCALE);
    public static final AttributeName LANGUAGE = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.LANGUAGE);
    public static final AttributeName OS_TYPE = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.OS_TYPE);
    public static final AttributeName OS_VERSION = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.OS_VERSION);
    public static final AttributeName CLIENT_LIB_NAME = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.CLIENT_LIB_NAME);
    public static final AttributeName PROCESS_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.PROCESS_ID);
    public static final AttributeName PRODUCT_NAME = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.PRODUCT_NAME);
    public static final AttributeName PRODUCT_VERSION = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.PRODUCT_VERSION);
    public static final AttributeName TSM_CLUSTER_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.TSM_CLUSTER_ID);
    public static final AttributeName ONLINE_POD_UUID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.ONLINE_POD_UUID);
    public static final AttributeName SERVICE_NAME = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SERVICE_NAME);
    public static final AttributeName INSTALLATION_TYPE = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.INSTALLATION_TYPE);
    public static final AttributeName ATR_CHAIN_IDS = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.ATR_CHAIN_IDS);
    public static final AttributeName FULFILLMENT_IDS = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.FULFILLMENT_IDS);
    /**
     * Several attributes come in pairs, such as SITE_LUID with SITE_ID and WORKBOOK_LUID with
     * WORKBOOK_ID, and each member of a pair wraps its own implementation constant.
     */
    public static final AttributeName SITE_LUID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SITE_LUID);
    public static final AttributeName SITE_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SITE_ID);
    public static final AttributeName WORKBOOK_LUID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.WORKBOOK_LUID);
    public static final AttributeName WORKBOOK_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.WORKBOOK_ID);
    public static final AttributeName USER_LUID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.USER_LUID);
    public static final AttributeName USER_NAME = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.USER_NAME);
    public static final AttributeName USER_EMAIL = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.USER_EMAIL);
    public static final AttributeName USER_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.USER_ID);
    public static final AttributeName SYSTEM_USER_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SYSTEM_USER_ID);
    public static final AttributeName SESSION_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SESSION_ID);
    public static final AttributeName WORKSHEET_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.WORKSHEET_ID);
    public static final AttributeName DATASOURCE_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DATASOURCE_ID);
    public static final AttributeName SITE_ROLE = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SITE_ROLE);
    public static final AttributeName SITE_ROLE_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.SITE_ROLE_ID);
    public static final AttributeName DOMAIN_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DOMAIN_ID);
    public static final AttributeName EVENT_ID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.EVENT_ID);
    public static final AttributeName DATASOURCE_LUID = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DATASOURCE_LUID);
    public static final AttributeName DATASOURCE_IS_CUBE = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DATASOURCE_IS_CUBE);
    public static final AttributeName DATASOURCE_IS_EXTRACT = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DATASOURCE_IS_EXTRACT);
    public static final AttributeName DATASOURCE_IS_LEGACY = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DATASOURCE_IS_LEGACY);
    public static final AttributeName DATASOURCE_IS_PUBLISHED = new AttributeName(com.elverel.endeavour.client.impl.AttributeName.Standard.DATASOURCE_IS_PUBLISHED);

    /**
     * Private so that Standard only holds constants and is never instantiated.
     */
    private Standard() {
    }
  }

  /**
   * Never null, which the constructor enforces; every other member reads it.
   */
  private final com.elverel.endeavour.client.impl.AttributeName impl;

  /**
   * Protected so that subclasses may add wrappers, while outside code goes through create or the
   * Standard constants; a null impl throws NullPointerException.
   */
  protected AttributeName(com.elverel.endeavour.client.impl.AttributeName impl) {
    this.impl = Objects.requireNonNull(impl);
  }

  /** A custom (non-standard) attribute name. */
  public static AttributeName create(String name) {
    // Builds a new wrapper on each call; whether two calls with the same name are equal depends on
    // the implementation's equals.
    return new AttributeName(com.elverel.endeavour.client.impl.AttributeName.create(name));
  }

  /** The implementation's name that this one wraps. */
  public Object getImpl() {
    // Typed as Object so the public signature exposes no implementation type.
    return impl;
  }

  @Override
  public boolean equals(Object other) {
    // instanceof also admits subclasses, so a subclass wrapper equals a plain one when both wrap
    // equal names; a null argument yields false.
    return other instanceof AttributeName && impl.equals(((AttributeName) other).impl);
  }

  @Override
  public int hashCode() {
    // Delegates to the wrapped name so it stays consistent with equals, as hash-based collections
    // require.
    return impl.hashCode();
  }

  @Override
  public String toString() {
    // Returns the wrapped name's text, whatever the implementation prints for it.
    return impl.toString();
  }
}
