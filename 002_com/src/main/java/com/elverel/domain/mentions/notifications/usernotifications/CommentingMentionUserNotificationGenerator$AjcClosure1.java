/*
 * AspectJ around-closure: when advice wrapping getNotifications proceeds, run passes the generator
 * from its call arguments and the envelope from its stored state to the generator's static body
 * method.
 */
package com.elverel.domain.mentions.notifications.usernotifications;

import com.vallalor.messagebus.envelope.v1.Envelope;

import org.aspectj.runtime.internal.AroundClosure;

public class CommentingMentionUserNotificationGenerator$AjcClosure1
  extends AroundClosure
{
  public CommentingMentionUserNotificationGenerator$AjcClosure1(Object[] arguments)
  {
    super(arguments);
  }
  
  public Object run(Object[] arguments)
  {
    Object[] closureState = this.state;
    return CommentingMentionUserNotificationGenerator.getNotifications_aroundBody0((CommentingMentionUserNotificationGenerator)arguments[0], (Envelope)closureState[1]);
  }
}
