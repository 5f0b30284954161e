/*
 * Collects named attributes for one custom monitoring event and sends them under the event's name
 * through the shared Monitoring shim.
 */
package com.elverel.domain.siteinvitenotifications.monitoring;

import com.elverel.frameworks.monitoringshim.Monitoring;

import java.util.HashMap;

class NewRelicEvent {

  private final String m_eventName;
  private final HashMap<String, Object> m_attributes;

  public NewRelicEvent(String eventName) {
    m_eventName = eventName;
    m_attributes = new HashMap<>();
  }

  public void addAttribute(String name, Object value) {
    // A null name or value is dropped without notice, so an exception with a null message simply
    // leaves out errorMessage.
    if (name != null && value != null) {
      m_attributes.put(name, value);
    }
  }

  public void addExceptionAttributes(Throwable exception) {
    if (exception != null) {
      addAttribute("error", true);
      addAttribute("errorName", exception.getClass().getSimpleName());
      addAttribute("errorMessage", exception.getMessage());
    }
  }

  public void send() {
    Monitoring.addEvent(m_eventName, m_attributes);
  }
}
