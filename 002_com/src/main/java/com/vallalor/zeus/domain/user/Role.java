package com.vallalor.zeus.domain.user;

/** The site roles the account service knows; sent by name. */
public enum Role {
    SiteAdministratorExplorer,
    SiteAdministratorCreator,
    SupportUser,
    Creator,
    ExplorerCanPublish,
    Explorer,
    Viewer,
    Guest,
    Unlicensed
}
