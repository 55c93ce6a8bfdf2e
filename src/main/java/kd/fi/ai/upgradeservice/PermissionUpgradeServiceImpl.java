/*
 * Copies user permission grants from an existing permission item to a list of new permission items
 * in the permission database. Parent ids of T_PERM_USERPERMDETAIL rows holding the existing item
 * are collected, and ids whose user and org have that item in t_perm_disfunperm are dropped. For
 * each new item, parents that already hold it are skipped. The user, dimension and include-sub
 * values of the rest are read from perm_userperm and inserted as detail rows in batches, after
 * which the permission cache is cleared.
 */
package kd.fi.ai.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.ai.permUserperm;

public class PermissionUpgradeServiceImpl {
    public void addPermItemsByExistPermItem(String existPermItemID, String existEntityTypeID, String existAppID,
                                            String newEntityTypeID, String newAppID, List<String> newPermItemIds) {

        processUserPerm(existPermItemID, existEntityTypeID, existAppID, newEntityTypeID, newAppID, newPermItemIds);

        // Runs only after every insert has finished, so cached permission results are rebuilt from
        // the new rows.
        PermissionServiceHelper.clearAllCache();
    }

    private void processUserPerm(String existPermItemID, String existEntityTypeID, String existAppID, String newEntityTypeID, String newAppID, List<String> newPermItemIds) {
        /*
         * 用户在该组织下已被禁用原权限项的授权记录，不再授予新权限项
         * */
        Set<String> noPermParentIds = DB.query(DBRoute.permission, "select p.fid as fid from t_perm_userperm as p inner join t_perm_disfunperm as d on p.fuserid=d.fuserid and p.forgid=d.forgid where d.fpermitemid=? and d.fentitytypeid=? and d.fbizappid=?;", new Object[]{existPermItemID, existEntityTypeID, existAppID}, r -> {
            // Holds t_perm_userperm ids whose user and org pair matches a disabled record for the
            // existing item; the set removes duplicates when several disabled rows match.
            HashSet<String> ids = new HashSet<>(16);
            while (r.next()) {
                ids.add(r.getString("fid"));
            }
            return ids;
        });
        /*处理t_perm_userpermdetail表数据*/
        Set<String> parentIds = DB.query(DBRoute.permission, "select fid from T_PERM_USERPERMDETAIL where fpermitemid=? and fentitytypeid=? and fbizappid=?;", new Object[]{existPermItemID, existEntityTypeID, existAppID}, r -> {
            HashSet<String> ids = new HashSet<>(32);
            while (r.next()) {
                ids.add(r.getString("fid"));
            }
            return ids;
        });
        //去掉已禁用原权限项的授权记录
        parentIds.removeAll(noPermParentIds);
        // The column order here must match the order of the parameter array built for each row
        // below.
        String insertSql = "INSERT INTO T_PERM_USERPERMDETAIL(FID,FENTRYID,FSEQ,FCONTROLMODE,FPERMITEMID,FENTITYTYPEID,FBIZAPPID,FSOURCE,FBIZROLEID,FUSERID,FDIMTYPE,FDIMID,FISINCLUDESUB) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?);";
        for (String newPermItemID : newPermItemIds) {
            /* 已经设过权限的不再加*/
            Set<String> hadPermIds = getHadPermIds(newEntityTypeID, newAppID, newPermItemID, "select fid from T_PERM_USERPERMDETAIL where FPERMITEMID=? and fentitytypeid=? and fbizappid=?;", 32);
            // Works on a copy because parentIds is the shared starting set for every new item;
            // removing from it directly would shrink later iterations.
            Set<String> realIds = new HashSet<>(parentIds);
            realIds.removeAll(hadPermIds);
            // Sizes the id allocation and marks the last row, so the final partial batch is
            // flushed.
            int pidSize = realIds.size();

            QFilter idFilter = new QFilter("id", "in", realIds);
            DynamicObjectCollection collection = QueryServiceHelper.query("perm_userperm",
                    "id,entryentity.dim_id dimid,entryentity.dim_type dimtype,entryentity.userfield userid ,entryentity.includesub includesub",
                    new QFilter[]{idFilter}, null);

            HashMap<String, permUserperm> map = new HashMap<>(8);
            for (DynamicObject object : collection) {
                permUserperm userperm = new permUserperm();
                userperm.setId(object.getString("id"));
                userperm.setDimid(object.getLong("dimid"));
                userperm.setDimtype(object.getString("dimtype"));
                userperm.setIncludesub(object.getString("includesub"));
                userperm.setUserfield(object.getLong("userid"));
                // A parent with several entry rows keeps only the values of the last row returned,
                // since each put replaces the previous one for that id.
                map.put(object.getString("id"), userperm);
            }

            List<Object[]> paramCache = new ArrayList<>(32);
            int i = 0;
            // One generated entry id per remaining parent, taken in loop order through the counter
            // i.
            String[] entryIds = genStringIds("T_PERM_USERPERMDETAIL", pidSize);
            if (!map.isEmpty()) {
                // 每1000条或到最后一条时批量插入
                for (String pid : realIds) {
                    permUserperm userperm = map.get(pid);
                    Long userid = userperm.getUserfield();
                    String type = userperm.getDimtype();
                    Long dimid = userperm.getDimid();
                    // The include-sub text is stored as "1" for "true" and "0" for any other
                    // value.
                    String flag = "true".equals(userperm.getIncludesub()) ? "1" : "0";
                    Object[] param = new Object[]{pid, entryIds[i], 0, 10, newPermItemID, newEntityTypeID, newAppID, 1, 0, userid, type, dimid, flag};
                    paramCache.add(param);
                    i++;

                    // Flushes every 1000 rows and at the last row; for example, pidSize 2500 gives
                    // batches at i = 1000, 2000 and 2500.
                    if (i % 1000 != 0 && i != pidSize) {
                        continue;
                    }
                    batchExecute(insertSql, paramCache);
                    // Cleared so the next batch does not send the same rows again.
                    paramCache.clear();
                }
            }
        }
    }

    private void batchExecute(String insertSql, List<Object[]> paramCache) {
        DB.executeBatch(DBRoute.permission, insertSql, paramCache);
    }

    private String[] genStringIds(String tableName, int pidSize) {
        return DB.genStringIds(tableName, pidSize);
    }

    /**
     * Returns the parent ids already holding the given item; the sql must take three parameters in
     * the order item, entity type, app.
     */
    private Set<String> getHadPermIds(String newEntityTypeID, String newAppID, String newPermItemID, String sql, int initialCapacity) {
        return DB.query(DBRoute.permission, sql, new Object[]{newPermItemID, newEntityTypeID, newAppID}, r -> {
            HashSet<String> ids = new HashSet<>(initialCapacity);
            while (r.next()) {
                ids.add(r.getString("fid"));
            }
            return ids;
        });
    }
}
