-- Stand-in schema of the permission database, for the platform stand-ins in this folder.
CREATE TABLE IF NOT EXISTS t_perm_userperm(fid VARCHAR, fuserid BIGINT, forgid BIGINT, fdimtype VARCHAR, fisincludesub BOOLEAN);
CREATE TABLE IF NOT EXISTS t_perm_disfunperm(fuserid BIGINT, forgid BIGINT, fpermitemid VARCHAR, fentitytypeid VARCHAR, fbizappid VARCHAR);
CREATE TABLE IF NOT EXISTS T_PERM_USERPERMDETAIL(FID VARCHAR, FENTRYID VARCHAR, FSEQ INT, FCONTROLMODE INT, FPERMITEMID VARCHAR,
  FENTITYTYPEID VARCHAR, FBIZAPPID VARCHAR, FSOURCE INT, FBIZROLEID BIGINT, FUSERID BIGINT, FDIMTYPE VARCHAR, FDIMID BIGINT, FISINCLUDESUB CHAR(1));
CREATE OR REPLACE VIEW perm_userperm("id", "entryentity.dim_id", "entryentity.dim_type", "entryentity.userfield", "entryentity.includesub")
  AS SELECT fid, forgid, fdimtype, fuserid, fisincludesub FROM t_perm_userperm;
