/* Stand-in for the platform's permission service: there is no permission cache here to clear. */
package kd.bos.servicehelper.permission;

public class PermissionServiceHelper {
    public static void clearAllCache() {
        System.out.println("Permission cache cleared.");
    }
}
