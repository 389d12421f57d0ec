package org.renralor.android.g4partner.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Tab "Vásárlás rögzítés" of MySpormanoFragment: the club site's form for recording a purchase.
 * The receipt photo its file field asks for is picked through MySpormanoFragment, which hands the
 * result back here.
 */
public class ShoppingFragment extends RegistrationAndWebFragment {

    private static final int REQUEST_CODE_FILE = 125;

    private ValueCallback<Uri[]> fileCallback;

    @Override
    protected String getPage() {
        return "vasarlas.php";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                fileCallback = callback;
                getParentFragment().startActivityForResult(params.createIntent(), REQUEST_CODE_FILE);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE && fileCallback != null) {
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            fileCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
