/*
 * Spring configuration that builds two ContactSetter beans, one typed for database assets and one
 * for table assets. Both share the injected user service and database service features, and each
 * gets the authorization checker for its own asset type. The constructor takes the concrete
 * DatabaseServiceFeatures but keeps it only through the IDatabaseServiceFeatures interface.
 */
package com.elverel.domain.content;

import com.elverel.domain.content.databases.ContactSetter;
import com.elverel.domain.content.databases.ContactableAuthCheckerDatabaseAsset;
import com.elverel.domain.content.databases.ContactableAuthCheckerTableAsset;
import com.elverel.domain.content.databases.DatabaseServiceFeatures;
import com.elverel.domain.content.databases.IDatabaseServiceFeatures;
import com.elverel.domain.content.databases.entity.DatabaseAsset;
import com.elverel.domain.content.tables.entity.TableAsset;
import com.elverel.domain.user.IUserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ContentConfig {
    private final IUserService m_userService;
    private final IDatabaseServiceFeatures m_databaseServiceFeatures;
    private final ContactableAuthCheckerDatabaseAsset m_contactableAuthCheckerDatabaseAsset;
    private final ContactableAuthCheckerTableAsset m_contactableAuthCheckerTableAsset;

    @Autowired
    public ContentConfig(IUserService userService, DatabaseServiceFeatures databaseServiceFeatures,
                         ContactableAuthCheckerTableAsset contactableAuthCheckerTableAsset, ContactableAuthCheckerDatabaseAsset contactableAuthCheckerDatabaseAsset) {
        m_userService = userService;
        this.m_databaseServiceFeatures = databaseServiceFeatures;
        this.m_contactableAuthCheckerDatabaseAsset = contactableAuthCheckerDatabaseAsset;
        this.m_contactableAuthCheckerTableAsset = contactableAuthCheckerTableAsset;
    }

    @Bean
    public ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset> getDatabaseContactSetter(){
        // Pairs DatabaseAsset with the database checker; the type arguments must match the checker
        // passed in.
        return new ContactSetter<DatabaseAsset, ContactableAuthCheckerDatabaseAsset>(m_userService, m_databaseServiceFeatures, m_contactableAuthCheckerDatabaseAsset);
    }

    @Bean
    public ContactSetter<TableAsset, ContactableAuthCheckerTableAsset> getTableContactSetter(){
        // Same shared services as the database setter, but with the table checker so table
        // contacts are checked separately.
        return new ContactSetter<TableAsset, ContactableAuthCheckerTableAsset>(m_userService, m_databaseServiceFeatures, m_contactableAuthCheckerTableAsset);
    }
}
