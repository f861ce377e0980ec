/*
 * Marks a no-argument method that PermissionsManager invokes by reflection once no permission of
 * the matching request code was denied.
 */
package com.ixravik.settings.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标记权限全部授予后要再次执行的无参方法，value 为请求码
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
