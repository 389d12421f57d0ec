/*
 * Shows a rating bar in an alert dialog. Only the OK button reports the chosen rating to the
 * listener; cancel just closes the dialog.
 */
package org.renralor.android.g4partner.ui.vote;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;

import org.renralor.android.g4partner.R;

/**
 * Asks for a rating of one to five stars and hands it to the listener on OK.
 */
public class VoteDialog extends DialogFragment {

    /**
     * Must be set before the user presses OK, since the OK handler calls it directly.
     */
    private IRatedListener listener;

    public void setListener(IRatedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_vote, null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rbVote);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.vote_title)
                .setView(view)
                .setPositiveButton(R.string.vote_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rating is read when OK is pressed, so any change made before then
                        // counts.
                        listener.onRated(ratingBar.getRating());
                    }
                })
                .setNegativeButton(R.string.vote_cancel, null)
                .create();
    }
}
