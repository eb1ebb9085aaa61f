-- Stand-in for OpManager's own database (OpManager, the host program of the
-- manager in plug-in mode, can't be had here): the three tables that
-- AMAuthenticatorRealm reads an OpManager user's API key from. Loaded by
-- conf/database.sh into the database opm.db.name of conf/database.properties.

create table if not exists AaaLogin (
    USER_ID int primary key,
    NAME varchar(255) not null
);

create table if not exists ApiKey (
    APIKEYID int primary key,
    APIKEY varchar(255) not null
);

create table if not exists ApiKeyToUserMap (
    APIKEYID int not null,
    USERID int not null
);
