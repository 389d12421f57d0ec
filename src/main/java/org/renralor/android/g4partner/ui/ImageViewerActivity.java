/*
 * Shows a swipeable pager of images from a list of URLs, opened at a chosen index. The static
 * factory packs the URLs and start index into an intent. onCreate reads them back, preferring
 * saved state over the intent, and finishes the activity when the URLs are absent or the index is
 * past the end.
 */
package org.renralor.android.g4partner.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.misc.SpormanoApp;
import org.renralor.android.g4partner.ui.misc.ImageAdapter;
import org.renralor.android.g4partner.ui.misc.ViewPagerFixed;

public class ImageViewerActivity extends BaseActivity {


	@BindView(R.id.vp) ViewPagerFixed vp;


	/**
	 * Stores the URL array under "urls" and the start index under "pos", the same keys onCreate
	 * reads.
	 */
	public static Intent getIntent(String[] urls, int currentPos, Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ImageViewerActivity.class);
		intent.putExtra("urls", urls);
		intent.putExtra("pos", currentPos);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] urls = new String[0];
		int pos = 0;

		// Saved state is used only when it holds both keys; otherwise the launching intent
		// supplies the values.
		if (savedInstanceState != null && savedInstanceState.containsKey("pos") && savedInstanceState.containsKey("urls")) {
			pos = savedInstanceState.getInt("pos");
			urls = savedInstanceState.getStringArray("urls");
		} else if (getIntent() != null) {
			if (getIntent().hasExtra("urls"))
				urls = getIntent().getStringArrayExtra("urls");
			else
				finish();
			if (getIntent().hasExtra("pos"))
				pos = getIntent().getIntExtra("pos", 0);

			// An index equal to or past the array length finishes the activity. For example, 3
			// URLs with pos 3 ends it.
			if (pos >= urls.length)
				finish();
		}

		setContentView(R.layout.dialog);

		ButterKnife.bind(this);


		vp.setAdapter(new ImageAdapter(urls, (SpormanoApp) getApplication()));
		vp.setCurrentItem(pos);

	}

}
