/*
 * Adapts a ToastNotificationData reply to IToastNotificationResult. It copies the button URL,
 * button text and message at construction, so later reassignment of the source's fields is not
 * seen.
 */
package com.elverel.domain.online.notifications;

import com.elverel.domain.notifications.IToastNotificationResult;

public class OnlineToastNotificationResult implements IToastNotificationResult {
	public OnlineToastNotificationResult(ToastNotificationData toastNotificationData) {
		m_buttonUrl = toastNotificationData.buttonUrl;
		m_buttonText = toastNotificationData.buttonText;
		m_message = toastNotificationData.message;
	}

	@Override
	public String getButtonUrl() {
		return m_buttonUrl;
	}
	
	@Override
	public String getButtonText() {
		return m_buttonText;
	}
	
	@Override
	public String getMessage() {
		return m_message;
	}
	
	private String m_buttonUrl;
	private String m_buttonText;
	private String m_message;
}
