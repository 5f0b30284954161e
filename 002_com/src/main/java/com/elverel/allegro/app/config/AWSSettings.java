/*
 * Holds AWS settings injected from properties at construction. aws.region has no default, so
 * startup fails without it, while the profile, role ARN and SNS topic ARN become null when unset.
 * The Elasticache settings are field-injected and appear only in toString.
 */
package com.elverel.allegro.app.config;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class AWSSettings {
  private String m_roleArn;
  private String m_profileName;
  private String m_region;
  private String m_snsTopicArn;

  /**
   * Injected after the constructor runs, so it is still null inside the constructor.
   */
  @Autowired
  private ElasticacheSettings elasticacheSettings;

  @Autowired
  public AWSSettings(@Value("${aws.profile:#{null}}") String profileName,
                     @Value("${aws.region}") String region,
                     @Value("${aws.role-arn:#{null}}") String roleArn,
                     @Value("${aws.sns-topic-arn:#{null}}") String snsTopicArn) {
    super();
    m_profileName = profileName;
    m_region = region;
    m_roleArn = roleArn;
    m_snsTopicArn = snsTopicArn;
  }

  public String getRoleArn() {
    return m_roleArn;
  }

  public String getProfileName() {
    return m_profileName;
  }

  public String getRegion() {
    return m_region;
  }

  public String getSNSTopicArn() {
    return m_snsTopicArn;
  }

  @Override
  public String toString() {
    return String.format("role ARN: %s, profile name: %s, region: %s, elasticache: %s",
            m_roleArn, m_profileName, m_region, elasticacheSettings);
  }
}
