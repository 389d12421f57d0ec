/*
 * Inflates the news layout and starts a one-off AsyncTask. The task fetches a News object from the
 * REST endpoint off the main thread, then fills the title TextView and the WebView when it
 * completes. A failed fetch shows the no-connection text in the title instead. Each call to
 * onCreateView starts a new fetch.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.model.News;
import org.renralor.android.g4partner.util.Logger;

/**
 * Tab "Hírek" of MySpormanoFragment: the current news from the server, its content being HTML.
 */
public class NewsFragment extends Fragment {

    private TextView tvNewsTitle;
    private WebView wvNews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        tvNewsTitle = (TextView) view.findViewById(R.id.tvNewsTitle);
        wvNews = (WebView) view.findViewById(R.id.wvNews);
        loadNews();
        return view;
    }

    private void loadNews() {
        new AsyncTask<Void, Void, News>() {
            @Override
            protected News doInBackground(Void... params) {
                try {
                    return ConnUtils.getRestEndpointInterface().getNewsFromServer();
                } catch (Exception e) {
                    Logger.e(e);
                    // null is the failure signal for onPostExecute. Any exception, not only a
                    // network one, ends in the no-connection text.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(News news) {
                if (news == null) {
                    tvNewsTitle.setText(R.string.screen_no_connection);
                } else {
                    tvNewsTitle.setText(news.getTitle());
                    // The content is rendered as HTML in utf-8, while the title stays plain text.
                    wvNews.loadDataWithBaseURL(null, news.getContent(), "text/html", "utf-8", null);
                }
            }
        }.execute();
    }
}
