package cyritix.droid.mitra.activities;

import android.os.Bundle;

import cyritix.droid.mitra.util.Prop;

/**
 * Shows the About document, or the Learn document when the IS_ABOUT extra is false.
 */
public class PDFViewActivity extends WebViewActivity {

    public static final String IS_ABOUT = "cyritix.droid.mitra.activities.IS_ABOUT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", getIntent().getBooleanExtra(IS_ABOUT, true) ? Prop.ABOUT_URL : Prop.LEARN_URL);
        super.onCreate(savedInstanceState);
    }
}
