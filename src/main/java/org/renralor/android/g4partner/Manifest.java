package org.renralor.android.g4partner;

/**
 * Holds constants for the declared permissions.
 */
public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "org.renralor.android.g4partner.permission.C2D_MESSAGE";
    }
}
