/*
 * Declares an empty public class with no fields or methods.
 */
package org.renralor.android.g4partner.ui.fragment;

public class BarcodeTest {
}
