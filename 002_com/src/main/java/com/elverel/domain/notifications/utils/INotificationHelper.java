/*
 * Exposes the subject, HTML body, plain text and image attachments of a notification prepared by
 * buildTemplate, with cleanUp as a separate call.
 */
package com.elverel.domain.notifications.utils;

import com.elverel.domain.notifications.ImageEmailAttachment;

import java.io.IOException;
import java.util.List;

/**
 * Notification Helper Interface.
 */
public interface INotificationHelper {
	boolean buildTemplate();
	
	String getSubject();
	
	String getHtml() throws IOException;

	String getText();
	
	List<ImageEmailAttachment> getImages();
	
	void cleanUp();
}
