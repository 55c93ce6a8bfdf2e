package kd.fi.ai.upgradeservice;

import java.util.Arrays;

/**
 * Copies the grants of an existing permission item to new ones. Arguments: existPermItemID
 * existEntityTypeID existAppID newEntityTypeID newAppID newPermItemID1,newPermItemID2,...
 */
public class PermissionUpgradeExample {
    public static void main(String[] args) {
        new PermissionUpgradeServiceImpl().addPermItemsByExistPermItem(args[0], args[1], args[2], args[3], args[4],
                Arrays.asList(args[5].split(",")));
    }
}
