/*
 * Declares a listener that names its topics and takes a topic with untyped parameters.
 */
package com.elverel.domain.observation;

import java.util.Set;

public interface ITopicSubscriber
{
    Set<Topic> getSubscribedTopics();
    void receive(Topic topic, Object parameters);
}
