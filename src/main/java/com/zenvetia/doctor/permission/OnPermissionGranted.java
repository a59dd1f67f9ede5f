/*
 * Marks a no-argument method that PermissionUtils calls by reflection when all permissions for the
 * matching requestCode are granted.
 */
package com.zenvetia.doctor.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 当所有权限通过时，回调该方法
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface OnPermissionGranted {
    int requestCode();
}
