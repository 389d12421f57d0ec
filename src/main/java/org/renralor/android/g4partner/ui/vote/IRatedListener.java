package org.renralor.android.g4partner.ui.vote;

/**
 * Receives the stars chosen in VoteDialog.
 */
public interface IRatedListener {
    void onRated(float rate);
}
