/*
 * Holds a custom permission name as a compile-time string constant.
 */
package com.valvoria.DroneAttack;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.yygame.ttacke.roneg.vivo.openadsdk.permission.TT_PANGOLIN";
    }
}
