/*
 * Response body for toast areas, bound by RestTemplate. NON_NULL leaves null fields out when the
 * object is serialized.
 */
package com.elverel.domain.online.notifications;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class ToastNotificationData {
   public String buttonUrl;
   public String buttonText;
   public String message;
}
