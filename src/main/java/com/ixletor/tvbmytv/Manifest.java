/*
 * Holds the package's custom permission names as string constants, so code can use them without
 * repeating the literals.
 */
package com.ixletor.tvbmytv;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixletor.tvbmytv.permission.C2D_MESSAGE";
        public static final String MMOAUTH_CALLBACK="com.ixletor.tvbmytv.permission.MMOAUTH_CALLBACK";
        public static final String MM_MESSAGE="com.ixletor.tvbmytv.permission.MM_MESSAGE";
    }
}
