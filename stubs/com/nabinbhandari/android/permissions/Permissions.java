// Stand-in for Permissions of the android-permissions library
// (com.github.nabinbhandari:android-permissions), which no registry here serves. It asks the user
// nothing: it reads the context's permission state as it is and answers at once.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;

public class Permissions {

    public static void check(Context context, String permission, String rationale,
                             PermissionHandler handler) {
        if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            handler.onGranted();
        } else {
            ArrayList<String> deniedPermissions = new ArrayList<>();
            deniedPermissions.add(permission);
            handler.onDenied(context, deniedPermissions);
        }
    }
}
