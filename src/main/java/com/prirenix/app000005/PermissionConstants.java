/*
 * Holds two custom permission name strings, both under the application id, as static constants in
 * a nested class.
 */
package com.prirenix.app000005;

public final class PermissionConstants {

  public static final class CustomPermissions {
    public static final String MESSAGE_PERMISSION = "com.wdinter.reader.push.permission.MESSAGE";
    public static final String C2D_MESSAGE_PERMISSION = "com.wdinter.reader.permission.C2D_MESSAGE";
  }
}
