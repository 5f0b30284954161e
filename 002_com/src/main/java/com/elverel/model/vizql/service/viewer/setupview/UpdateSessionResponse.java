/*
 * Mutable result of session setup, filled step by step by the setup classes. The lists, map and
 * capability set start empty rather than null. setupSessionResponse and
 * ensureResponseForCurrentView start null until assigned.
 */
package com.elverel.model.vizql.service.viewer.setupview;

import com.google.common.collect.Maps;
import com.elverel.model.vizql.service.session.EnsureResponse;
import com.elverel.model.vizql.util.Capabilities;
import com.elverel.nativeapi.dll.SetupSessionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The result of a call to update a session.
 */
public class UpdateSessionResponse
{
  public List<String> serverPathUrls = new ArrayList<String>();
  public List<String> sheetNames = new ArrayList<String>();
  public Map<String, EnsureResponse> ensureResponseMap = Maps.newHashMap();
  public Capabilities.SetOfCapabilities capabilitiesSet = new Capabilities.SetOfCapabilities();
  /**
   * Assigned by the setup classes from finalizeSetup after shared setup returns.
   */
  public SetupSessionResponse setupSessionResponse;
  public EnsureResponse ensureResponseForCurrentView;
  public boolean isBootstrappingFromAutoSavedWorkbook = false;

}
