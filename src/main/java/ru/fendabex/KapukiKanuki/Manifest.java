/*
 * Holds the app's permission name for cloud-to-device messages as a constant.
 */
package ru.fendabex.KapukiKanuki;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "ru.fendabex.KapukiKanuki.permission.C2D_MESSAGE";
    }
}
