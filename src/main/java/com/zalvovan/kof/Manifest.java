/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.zalvovan.kof;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.zalvovan.kof.permission.C2D_MESSAGE";
    }
}
