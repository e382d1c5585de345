// Stand-in for PermissionHandler of the android-permissions library
// (com.github.nabinbhandari:android-permissions), which no registry here serves: the answer to
// Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }
}
