/*
 * A full-screen dialog for cropping a card photo. onCreateView reads the source URI and optional
 * save URI from the arguments and sets up the gesture view and the finder overlay with shared
 * settings. onViewCreated decodes the image, retrying once at a smaller size, and on failure sets
 * a flag that onResume turns into an error alert. Pressing crop writes the cropped bitmap to the
 * save location, tells the target CardDetailFragment and closes the dialog.
 */
package org.renralor.android.g4partner.ui.fragment.card.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.commons.FinderView;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.crashlytics.android.Crashlytics;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.util.BitmapUtils;
import org.renralor.android.g4partner.util.Logger;

public class CropFragment extends DialogFragment {

    /**
     * Stays null when no "URI" argument is given, which skips image loading in onViewCreated.
     */
    private Uri imageUri;
    /**
     * Read only when "URI" is also present, so a save location alone is ignored.
     */
    private Uri uriToSave;

    @BindView(R.id.cropping_finder)
    FinderView finder;

    @BindView(R.id.gestureImageView)
    GestureImageView gestureImageView;
    /**
     * The display size is kept so the crop area can be sized from the screen width.
     */
    int screenHeight;
    int screenWidth;

    /**
     * Set in onCreateView or onViewCreated and checked in onResume, which runs later, so any load
     * failure is reported once the dialog is visible.
     */
    private boolean noImage = false;

    /**
     * Null URIs are left out of the arguments; without "URI" the dialog opens in the no-image
     * state, and without "URI_TO_SAVE" cropping saves nothing.
     */
    public static CropFragment newInstance(Uri imgUrl, Uri uriToSave) {
        Bundle options = new Bundle();
        if (imgUrl != null) {
            options.putString("URI", imgUrl.toString());
        }
        if (uriToSave != null) {
            options.putString("URI_TO_SAVE", uriToSave.toString());
        }
        CropFragment fragment = new CropFragment();
        fragment.setArguments(options);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title feature has to be requested before the dialog's content is set, so it is done
        // here, while the dialog is being created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog window is stretched over the whole screen on a black background once it
            // is about to be shown.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_crop, container, false);
        ButterKnife.bind(this, v);

        // With no arguments, or no "URI" key, the dialog goes straight to the no-image state.
        if (getArguments() != null && getArguments().containsKey("URI")) {
            imageUri = Uri.parse(getArguments().getString("URI"));
            uriToSave = getArguments().containsKey("URI_TO_SAVE") ? Uri.parse(getArguments().getString("URI_TO_SAVE")) : null;
        } else {
            noImage = true;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getDialog().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // The movement area is 70% of the screen width and 0.631 times that high; for a width of
        // 1080 that gives 756 by 477 pixels. Fit OUTSIDE with a filled viewport makes the image
        // cover that whole area, with zoom limited to 3x.
        gestureImageView.getController().getSettings()
                .setFitMethod(Settings.Fit.OUTSIDE)
                .setFillViewport(true)
                .setMovementArea((int) (screenWidth * 0.7), (int) (screenWidth * 0.7 * 0.631))
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(true)
                .setMaxZoom(3.0f);

        // The finder gets the same settings object, so its frame matches the area the image can
        // move within.
        finder.setSettings(gestureImageView.getController().getSettings());

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bitmap bitmap;
        if (imageUri != null) {
            try {
                // A null result counts as a failure, so it takes the same retry path as an
                // exception.
                bitmap = BitmapUtils.decodeBitmapFromResource(getActivity(), imageUri, 1000, 1000, 1500);

                if (bitmap == null) {
                    throw new Exception("Image is NULL!");
                }
                // Rotation is applied after decoding, from the image at the same URI, so the photo
                // shows upright.
                bitmap = BitmapUtils.rotateBitmapIfNeeded(getActivity(), imageUri, bitmap);
                gestureImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
            } catch (Throwable t) {
                // Retry with a smaller decode size
                try {
                    // Throwable also catches OutOfMemoryError, so a large image gets a second try
                    // with the smaller arguments 500, 500 and 800.
                    bitmap = BitmapUtils.decodeBitmapFromResource(getActivity(), imageUri, 500, 500, 800);

                    if (bitmap == null) {
                        throw new Exception("Image is NULL!");
                    }
                    bitmap = BitmapUtils.rotateBitmapIfNeeded(getActivity(), imageUri, bitmap);
                    gestureImageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                } catch (Throwable t2) {
                    Logger.e(t2);
                    // Only the URI path is logged, and "null" when there is none.
                    Crashlytics.log("image uri: " + (imageUri == null ? "null" : imageUri.getPath()));
                    Crashlytics.logException(t2);

                    // The alert in onResume reports this failure.
                    noImage = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The alert's only button dismisses the whole crop dialog, since there is nothing to crop.
        if (noImage) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Ooops")
                    .setMessage("We cannot find your image, please try again!")
                    .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dismiss();
                        }
                    })
                    .show();
        }
        // Reset after each check, so a later resume does not show the alert a second time.
        noImage = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @OnClick(R.id.btnCrop)
    public void crop() {
        // getTargetFragment() must be a CardDetailFragment. It is notified only after the save
        // call returns, and the dialog closes afterwards. Without a save location the dialog only
        // closes.
        if (uriToSave != null) {
            BitmapUtils.saveBitmapToLocation(uriToSave.getPath(), gestureImageView.crop());

            ((CardDetailFragment) getTargetFragment()).cropFinished();
        }
        dismiss();
    }
}
