/*
 * Accumulates one SiteInviteNotification monitoring event per invite, seeded with the site,
 * invited user and inviter ids. Callers add attributes and durations as processing goes on, then
 * call an outcome method: a disabled reason, success or failure. Each outcome sets the enabled,
 * success and reason attributes as it applies, adds totalDuration and sends the event.
 */
package com.elverel.domain.siteinvitenotifications.monitoring;

import com.elverel.domain.site.ISite;
import com.elverel.domain.user.IAuthenticatedUser;
import com.elverel.domain.user.IUser;

public class SiteInviteNotificationMonitoring {

  NewRelicEvent m_event;
  /**
   * Starts timing at construction, so durationQueued and totalDuration are measured from when this
   * object was created.
   */
  MonitorDuration m_duration = new MonitorDuration();
  private static final String EVENT_NAME = "SiteInviteNotification";

  public SiteInviteNotificationMonitoring(ISite site, IUser invitedUser, IAuthenticatedUser inviter) {
    m_event = new NewRelicEvent(EVENT_NAME);
    m_event.addAttribute("sideId", site.getId());
    m_event.addAttribute("invitedUserId", invitedUser.getId());
    m_event.addAttribute("inviterUserId", inviter.getUserId());
  }

  public void logSiteInviteEmailDisabledOnSite() {
    disabled("site");
  }

  public void logEmailServiceDeactivated() {
    disabled("email service off");
  }

  public void logUserMissesEmail() {
    disabled("user email missing");
  }

  public void logThrottlingLimitReached() {
    disabled("throttling limit");
  }

  public void logSuccess() {
    setEnabledAttribute(true);
    setSuccessAttribute(true);

    publishNewRelicEvent();
  }

  public void logFailure(Throwable failureReason) {
    setEnabledAttribute(true);
    setSuccessAttribute(false);
    setCauseAttribute("exception");
    // Adds the error flag, the exception's simple class name and its message next to reason
    // "exception".
    m_event.addExceptionAttributes(failureReason);

    publishNewRelicEvent();
  }

  void addDuration(String name) {
    addDuration(name, m_duration);
  }

  void addDuration(String name, MonitorDuration duration) {
    addAttribute(name, duration.durationInNano());
  }

  void addAttribute(String name, Object value) {
    m_event.addAttribute(name, value);
  }

  private void disabled(String disabledReason) {
    setEnabledAttribute(false);
    setSuccessAttribute(false);
    setCauseAttribute(disabledReason);

    publishNewRelicEvent();
  }

  private void setCauseAttribute(String cause) {
    m_event.addAttribute("reason", cause);
  }

  private void setSuccessAttribute(boolean emailSent) {
    m_event.addAttribute("success", emailSent);
  }

  private void setEnabledAttribute(boolean enabled) {
    m_event.addAttribute("enabled", enabled);
  }

  private void publishNewRelicEvent() {
    // totalDuration is measured at publish time from the shared start, so a second outcome call
    // would send a second event with a later duration and overwritten attributes.
    addDuration("totalDuration");
    m_event.send();
  }

  static class MonitorDuration {

    private final long m_startTime;

    MonitorDuration() {
      m_startTime = System.nanoTime();
    }

    /**
     * The result is elapsed nanoseconds, for example 1500000 for 1.5 ms, and is only meaningful
     * within one JVM.
     */
    long durationInNano() {
      return System.nanoTime() - m_startTime;
    }
  }
}
