/*
 * Holds the custom permission name as a constant in a nested permission class, laid out like
 * android.Manifest.permission.
 */
package com.dalvadex.popular;

/**
 * <p>
 * 功能：自定义权限上
 * </p>
 *
 **/
public final class  Manifest {
    public static final class permission{
        //自定义权限的定义
        public static final String JPUSH_MESSAGE = "com.dalvadex.popular.permission.JPUSH_MESSAGE";
    }
}
