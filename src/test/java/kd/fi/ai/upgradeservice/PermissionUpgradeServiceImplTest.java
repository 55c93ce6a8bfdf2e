/*
 * Runs the permission upgrade against an in-memory H2 database built from permission.sql and
 * checks the rows it writes to T_PERM_USERPERMDETAIL. One static connection stays open for the
 * whole class, so the named in-memory database lives across tests. Each test starts from emptied
 * tables and compares results as strings read through rows.
 */
package kd.fi.ai.upgradeservice;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PermissionUpgradeServiceImplTest {
    private static Connection connection;

    @BeforeClass
    public static void openDatabase() throws SQLException {
        // Must be set before any service call, because the DB stub reads perm.db.url when it first
        // connects; both connections then reach the same database named test.
        System.setProperty("perm.db.url", "jdbc:h2:mem:test;INIT=RUNSCRIPT FROM 'classpath:permission.sql'");
        connection = DriverManager.getConnection(System.getProperty("perm.db.url"));
    }

    @Before
    public void clearTables() throws SQLException {
        // Needed before each test because the database outlives single tests through the static
        // connection.
        run("delete from t_perm_userperm; delete from t_perm_disfunperm; delete from T_PERM_USERPERMDETAIL");
    }

    private static void run(String sql) throws SQLException {
        try (Statement s = connection.createStatement()) {
            s.execute(sql);
        }
    }

    /**
     * Keeps only the first column of each row, as a string, in result order.
     */
    private static List<String> rows(String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement s = connection.createStatement(); ResultSet r = s.executeQuery(sql)) {
            while (r.next()) {
                rows.add(r.getString(1));
            }
        }
        return rows;
    }

    private static void upgrade(List<String> newPermItemIds) {
        new PermissionUpgradeServiceImpl().addPermItemsByExistPermItem("E", "et", "app", "newEt", "newApp", newPermItemIds);
    }

    @Test
    public void copiesGrantsExceptDisabledAndAlreadyHeld() throws SQLException {
        // P3 is left out because its user 3 and dimension 300 match a t_perm_disfunperm row, while
        // user 1's row there names dimension 999, not P1's 100; P4 already holds N1 through old5,
        // so it gets only N2: 2 + 2 + 0 + 1 gives five rows.
        run("insert into t_perm_userperm values ('P1', 1, 100, 'org', true), ('P2', 2, 200, 'dept', false),"
                + " ('P3', 3, 300, 'org', true), ('P4', 4, 400, 'dept', true);"
                + " insert into T_PERM_USERPERMDETAIL(FID, FENTRYID, FPERMITEMID, FENTITYTYPEID, FBIZAPPID) values"
                + " ('P1', 'old1', 'E', 'et', 'app'), ('P2', 'old2', 'E', 'et', 'app'), ('P3', 'old3', 'E', 'et', 'app'),"
                + " ('P4', 'old4', 'E', 'et', 'app'), ('P4', 'old5', 'N1', 'newEt', 'newApp');"
                + " insert into t_perm_disfunperm values (3, 300, 'E', 'et', 'app'), (1, 999, 'E', 'et', 'app')");
        upgrade(asList("N1", "N2"));
        // Each copy keeps the grant's user, dimension type, dimension id and include-sub flag, and
        // ends in the same fixed values 0 10 1 0.
        assertEquals(asList("P1 N1 newEt newApp 1 org 100 1 0 10 1 0", "P1 N2 newEt newApp 1 org 100 1 0 10 1 0",
                        "P2 N1 newEt newApp 2 dept 200 0 0 10 1 0", "P2 N2 newEt newApp 2 dept 200 0 0 10 1 0",
                        "P4 N2 newEt newApp 4 dept 400 1 0 10 1 0"),
                rows("select concat_ws(' ', FID, FPERMITEMID, FENTITYTYPEID, FBIZAPPID, FUSERID, FDIMTYPE, FDIMID, FISINCLUDESUB,"
                        + " FSEQ, FCONTROLMODE, FSOURCE, FBIZROLEID) from T_PERM_USERPERMDETAIL where FENTRYID not like 'old%' order by 1"));
        // Five distinct entry ids for five rows show that each new row gets its own id.
        assertEquals(singletonList("5"), rows("select count(distinct FENTRYID) from T_PERM_USERPERMDETAIL where FENTRYID not like 'old%'"));
    }

    @Test
    public void insertsEveryParentOnceAcrossBatches() throws SQLException {
        // 2500 grants each hold E, and 2500 rows with 2500 distinct FID are expected, so no grant
        // may be skipped or copied twice.
        run("insert into t_perm_userperm select 'P' || x, x, x, 'org', false from system_range(1, 2500);"
                + " insert into T_PERM_USERPERMDETAIL(FID, FENTRYID, FPERMITEMID, FENTITYTYPEID, FBIZAPPID)"
                + " select 'P' || x, 'old' || x, 'E', 'et', 'app' from system_range(1, 2500)");
        upgrade(singletonList("N1"));
        assertEquals(singletonList("2500 2500"),
                rows("select count(*) || ' ' || count(distinct FID) from T_PERM_USERPERMDETAIL where FPERMITEMID = 'N1'"));
    }

    @Test
    public void insertsNothingForUnheldItemOrNoNewItems() throws SQLException {
        // The tables are empty here, so no grant holds E, and the second call names no new items;
        // neither call may insert a row.
        upgrade(singletonList("N1"));
        upgrade(asList());
        assertEquals(singletonList("0"), rows("select count(*) from T_PERM_USERPERMDETAIL"));
    }
}
