package org.renralor.android.g4partner.model;

/**
 * Reply of get_push_longmessage.php.
 */
public class PushLongMessage {
}
