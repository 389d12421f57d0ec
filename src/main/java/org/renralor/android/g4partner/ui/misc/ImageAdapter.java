package org.renralor.android.g4partner.ui.misc;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alexvasilkov.gestures.views.GestureImageView;

import org.renralor.android.g4partner.misc.SpormanoApp;

/**
 * One zoomable page per image URL, loaded with the app's Picasso.
 */
public class ImageAdapter extends PagerAdapter {

    private final String[] urls;
    private final SpormanoApp app;

    public ImageAdapter(String[] urls, SpormanoApp app) {
        this.urls = urls;
        this.app = app;
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GestureImageView imageView = new GestureImageView(container.getContext());
        // Lets a swipe go to the pager while the image is not zoomed in.
        imageView.getController().enableScrollInViewPager((ViewPager) container);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A partner's image list may hold empty entries, which Picasso refuses.
        if (!urls[position].isEmpty()) {
            app.getPicasso().load(urls[position]).into(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
