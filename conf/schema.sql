-- The manager database: the tables and columns that AMAuthenticatorRealm's SQL
-- names (unquoted, so PostgreSQL folds them), in the column order of its
-- insert statements. Loading it twice is harmless.

create table if not exists AM_UserPasswordTable (
    USERID int primary key,
    USERNAME varchar(255) not null,
    PASSWORD varchar(255),          -- lowercase MD5 hex of the password
    RESTRICTEDADMIN int default 0,  -- 1: a delegated (restricted) admin
    APIKEY varchar(255),            -- base64 of the API key (DBQueryUtil.encode)
    PERMISSION int default 0        -- 1: an ADMIN domain user keeps its admin role
);

create table if not exists AM_UserGroupTable (
    USERNAME varchar(255) not null,
    GROUPNAME varchar(100) not null
);

create table if not exists AM_DOMAINCONTROLLERS (
    ID int primary key,
    DOMAINNAME varchar(255),
    DNSHOST varchar(255),
    PORT int,
    DEFAULTNAMINGCONTEXT varchar(255),
    AUTHENTICATION varchar(20),     -- LDAP, or AD otherwise
    SSLENABLED int default 0
);

create table if not exists AM_DOMAINUSER_MAPPER (
    USERID int not null,
    DOMAINID int not null,
    DISTINGUISHEDNAME varchar(1000)
);

create table if not exists AM_GLOBALCONFIG (
    NAME varchar(255) primary key,
    VALUE varchar(1000)
);

create table if not exists AM_USERGROUP_CONFIG (
    GROUPID int primary key,
    GROUPNAME varchar(255),
    USERLOGINROLE varchar(50)       -- ADMIN, DELADMIN or OPERATOR
);

create table if not exists AM_USERGROUP_OWNERS (
    GROUPID int not null,
    USERID int not null
);

create table if not exists AM_DOMAINUSERGROUP_MAPPING (
    GROUPID int not null,
    DOMAINID int not null
);

create table if not exists AM_USERGROUP_MAPPING (
    GROUPID int not null,
    HAID int not null
);

create table if not exists AM_HOLISTICAPPLICATION_OWNERS (
    HAID int not null,
    OWNERID int not null
);

-- the monitored resources; DBQueryUtil.getResourceNameFromIds reads their names
create table if not exists AM_ManagedObject (
    RESOURCEID int primary key,
    RESOURCENAME varchar(255)
);

-- the initial user: admin, password admin
insert into AM_UserPasswordTable (USERID, USERNAME, PASSWORD)
    select 1, 'admin', md5('admin') where not exists (select 1 from AM_UserPasswordTable where USERID = 1);
insert into AM_UserGroupTable
    select 'admin', g from (values ('ADMIN'), ('USERS')) as groups(g)
    where not exists (select 1 from AM_UserGroupTable where USERNAME = 'admin');
