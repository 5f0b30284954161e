/*
 * JAXB adapter that passes site role strings through unchanged in both directions, keeping null as
 * null.
 */
package com.elverel.api.rest.util;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class SiteRoleTypeAdapter extends XmlAdapter<String, String> {

  @Override
  public String marshal(final String v) {
    return v == null ? null : v;
  }

  @Override
  public String unmarshal(final String v) {
    return v;
  }
}
