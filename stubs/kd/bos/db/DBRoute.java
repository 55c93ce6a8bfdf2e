/* Stand-in for the platform's database route: the one route here is the permission database. */
package kd.bos.db;

public class DBRoute {
    public static final DBRoute permission = new DBRoute();
}
