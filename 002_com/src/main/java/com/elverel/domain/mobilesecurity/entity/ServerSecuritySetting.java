/*
 * JPA entity that maps the inherited setting fields to the server-wide settings table.
 */
package com.elverel.domain.mobilesecurity.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name  = "mobile_security_server_settings")
public class ServerSecuritySetting extends SecuritySetting {
}
