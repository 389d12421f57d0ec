/*
 * Extends the shop record with an integer distance field.
 */
package org.renralor.android.g4partner.model;

public class UzletReszletek extends Uzlet {
    public int distance;
}
