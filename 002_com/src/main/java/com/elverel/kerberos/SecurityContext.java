/*
 * Holds the result of one token acceptance, set only through its constructors. It records whether
 * the GSS context was established, the Base64 reply token to send back and, for an established
 * context, the client's name type and name.
 */
package com.elverel.kerberos;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class SecurityContext
{
  private final boolean m_established;
  private final String m_outputToken;
  private String m_clientType;
  private String m_clientName;

  public SecurityContext(boolean established, String outputToken)
  {
    m_established = established;
    m_outputToken = outputToken;
  }

  public SecurityContext(
      boolean established, String outputToken, String clientType,
      String clientName)
  {
    // The shorter constructor leaves client type and name null, which is how unestablished results
    // are built.
    this(established, outputToken);
    m_clientType = clientType;
    m_clientName = clientName;
  }

  public boolean isEstablished()
  {
    return m_established;
  }

  public String getOutputToken()
  {
    return m_outputToken;
  }

  public String getClientType()
  {
    return m_clientType;
  }

  public String getClientName()
  {
    return m_clientName;
  }

  @Override
  public boolean equals(Object o)
  {
      if (this == o)
      {
          return true;
      }
      if (o == null || getClass() != o.getClass())
      {
        return false;
      }
      SecurityContext that = (SecurityContext) o;
      // Equality and hashCode both use all four fields, with nulls handled by Guava's Objects.
      return m_established == that.m_established &&
             Objects.equal(m_outputToken, that.m_outputToken) &&
             Objects.equal(m_clientType, that.m_clientType) &&
             Objects.equal(m_clientName, that.m_clientName);
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(
        m_established, m_outputToken, m_clientType, m_clientName);
  }

  @Override
  public String toString()
  {
    // The output token is always printed as "[redacted]", so logging this object never shows the
    // token.
    return MoreObjects.toStringHelper(this)
        .add("established", m_established)
        .add("outputToken", "[redacted]")
        .add("clientType", m_clientType)
        .add("clientName", m_clientName)
        .toString();
  }
}
