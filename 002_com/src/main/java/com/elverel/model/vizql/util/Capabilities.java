/*
 * Maps each authorization Cap to a worker-protocol SessionCapability whose number is used as a bit
 * flag. getEnumCapabilities ORs the flags of a Cap set into a SetOfCapabilities mask for session
 * creation. Live checks go through an IInternalCommandService that the nested Spring component
 * copies into every constant after construction, so hasCapability and requireCapability work only
 * after that component has run.
 */
package com.elverel.model.vizql.util;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.vizqlworkerservice.proto.v1.VizqlWorkerBootstrap.SessionCapability;
import com.elverel.domain.authorization.Cap;
import com.elverel.model.vizql.exception.MissingCapabilitiesException;
import com.elverel.model.vizql.service.command.IInternalCommandService;
import com.elverel.nativeapi.dll.VQLSessionPtr;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

public enum Capabilities {
    FILTER(Cap.filter, SessionCapability.FILTER),
    EXPORT_IMAGE(Cap.export_image, SessionCapability.EXPORT_IMAGE),
    EXPORT_DATA(Cap.export_data, SessionCapability.EXPORT_DATA),
    EXPORT_XML(Cap.export_xml, SessionCapability.EXPORT_XML),
    VIEW_UNDERLYING(Cap.vud, SessionCapability.VIEW_UNDERLYING),
    AUTHOR(Cap.write, SessionCapability.AUTHOR),
    SELECT(Cap.select, SessionCapability.SELECT),
    HIGHLIGHT(Cap.highlight, SessionCapability.HIGHLIGHT),
    TOOLTIP(Cap.tooltip, SessionCapability.TOOLTIP),
    URL_LINK(Cap.url_link, SessionCapability.URL_LINK),
    STATEFUL_URL(Cap.stateful_url, SessionCapability.STATEFUL_URL),
    SHARE_VIEW(Cap.share_view, SessionCapability.SHARE_VIEW),
    WEB_AUTHORING(Cap.web_authoring, SessionCapability.WEB_AUTHORING),
    ADD_COMMENT(Cap.add_comment, SessionCapability.ADD_COMMENT),
    VIEW_COMMENTS(Cap.view_comments, SessionCapability.VIEW_COMMENTS),
    ADD_NEW_DATASOURCE(Cap.add_new_datasource, SessionCapability.ADD_NEW_DATASOURCE),
    CREATE_DATA_ALERT(Cap.create_data_alert, SessionCapability.CREATE_DATA_ALERT),
    ASK_DATA(Cap.ask_data, SessionCapability.ASK_DATA),
    XML_SAVE_AS(Cap.xml_save_as, SessionCapability.XML_SAVE_AS),
    CREATE_REFRESH_METRICS(Cap.create_refresh_metrics, SessionCapability.CREATE_REFRESH_METRICS),
    EXPLAIN_DATA(Cap.explain_data, SessionCapability.EXPLAIN_DATA),
    ;

    private Cap m_cap;
    private SessionCapability m_value;
    /**
     * Shared by no one but set on each constant by CapabilitiesServiceInjector; it stays null
     * until then, and hasCapability dereferences it.
     */
    IInternalCommandService m_internalCommandService;

  @Component
  public static class CapabilitiesServiceInjector {
    @Autowired
    private IInternalCommandService m_internalCommandService;

    @PostConstruct
    public void postConstruct() {
    // Enum constants are singletons outside Spring, so the injected service is copied into each of
    // them by hand.
    for (Capabilities c : EnumSet.allOf(Capabilities.class)) {
        c.m_internalCommandService = m_internalCommandService;
      }
    }
  }
    
  /**
   * Returns true if the capability is present
   */
  public static boolean hasCapability(VQLSessionPtr session, String sessionId, Capabilities capabilityName) {
    // The check is delegated to the service, passing the native session pointer, its id and this
    // constant.
    return capabilityName.m_internalCommandService.hasCapability(session, sessionId, capabilityName);
  }

	/**
	 * Checks to see if the session has the specific capability
	 * @param capabilityName - capability that is required
	 * @throws MissingCapabilitiesException - if capability is missing
	 */
	public static void requireCapability(VQLSessionPtr session, String sessionId, Capabilities capabilityName) throws MissingCapabilitiesException {
		// The message uses the constant's name, for example "Capability 'FILTER' required to
		// execute method."
		if (!Capabilities.hasCapability(session, sessionId, capabilityName)) {
			throw new MissingCapabilitiesException("Capability '" + capabilityName + "' required to execute method.");
		}
	}

  // SetOfCapabilities used to pass to session create to indicate which capabilities are to be enabled
  public static class SetOfCapabilities {
      private int m_capabilitiesBitMask;

      @VisibleForTesting
      public SetOfCapabilities(int capabilitiesBitMask) {
        m_capabilitiesBitMask = capabilitiesBitMask;
      }

      public SetOfCapabilities() {
        m_capabilitiesBitMask = 0x00;
      }

      public int getBitMask() {
        return m_capabilitiesBitMask;
      }

      public boolean hasCapability(Capabilities cap) {
        // A capability counts as present when any bit of its protocol number is set in the mask;
        // an empty mask of 0 matches nothing.
        return ((m_capabilitiesBitMask & cap.getValue()) != 0);
      }
  }

  /**
   * Built in the static block after all constants exist, so values() is complete when the loop
   * runs.
   */
  private static final Map<Cap, Capabilities> PROTOCAP_TO_ENUM_MAP = new HashMap<Cap, Capabilities>();
  static {
    for (Capabilities c : values()) {
      PROTOCAP_TO_ENUM_MAP.put(c.m_cap, c);
    }
  }
    
  public static SetOfCapabilities getEnumCapabilities(Set<Cap> caps) {
    // Caps with no entry in the map are dropped by the null filter, and an empty set reduces to
    // the identity 0. For example, two mapped caps whose numbers are 1 and 4 give a mask of 5.
    int capabilitiesBitMask = caps.stream()
        .map(cap -> PROTOCAP_TO_ENUM_MAP.get(cap))
        .filter(Objects::nonNull)
        .map(capability -> capability.getValue())
        .reduce(Integer.valueOf(0x0), (cap1, cap2) -> (cap1 | cap2));
    return new SetOfCapabilities(capabilitiesBitMask);
  }

  public Cap getCap() {
        return m_cap;
    }

    public int getValue() {
        // The protocol number itself is the bit value used in masks.
        return m_value.getNumber();
    }

    Capabilities(Cap cap, SessionCapability value) {
        m_cap = cap;
        m_value = value;
    }
}
