/*
 * A full-screen dialog whose content is chosen by an integer screen id given at construction.
 * setView inflates the layout for that id: account, register or search layouts; list screens bound
 * to category and sorting adapters; or web screens that load bundled HTML assets, several with a
 * Spanish variant when the default locale's language is "es". It then wires the back and close
 * buttons wherever the inflated layout has them. Apply, close and back update static state in
 * BaseActivity (filter data, account-dialog visibility, the back-key flag) and can clear a
 * bookshelf flag in the "account" shared preferences.
 */
package com.zendanor.client.android.bookstore.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.activity.BaseActivity;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;
import com.lexisnexis.lexread.R;

import java.util.Locale;

public class FullScreenDialog extends Dialog {

    /**
     * setView has no case for DOWNLOAD_CATEGORY or SCREEN_BOOK_INFO; for those ids the view stays
     * null and no content is set.
     */
    public static final int DOWNLOAD_CATEGORY = 9;
    public static final int SCREEN_ACCOUNT = 1;
    public static final int SCREEN_NEW_ACCOUNT = 2;
    public static final int SCREEN_ABOUT_US = 3;
    public static final int SCREEN_FAQ = 4;
    public static final int SCREEN_DOWNLOAD_SORT = 5;
    public static final int SCREEN_SORT = 6;
    public static final int SCREEN_CATEGORY = 7;
    public static final int SEARCH = 10;
    public static final int SCREEN_BOOK_INFO = 8;
    public static final int TERMS_OF_USE = 11;
    public static final int PRIVACY_POLICY = 12;

    /**
     * The first two constructors create these only when the user is signed up, so a signed-out
     * SCREEN_SORT or SCREEN_CATEGORY binds a null adapter.
     */
    public CategoryAdapter category;
    public SortingAdapter sorting;
    /**
     * Optional companion dialog that close and apply dismiss along with this one.
     */
    public Dialog dialog;

    private Context context;
    /**
     * Assigned only by the four web screens in setView; enableBackButton and onStart act on it
     * only when it is non-null.
     */
    private Button back;

    private int dialogId;
    /**
     * Controls back-button visibility in onStart; only the four-argument constructor sets it.
     */
    public boolean showBack = false;
    protected ServiceClient serviceClient;

    public FullScreenDialog(Context context, int id) {
	super(context, R.style.store_full_screen_dialog);

	this.context = context;
	this.dialogId = id;
	// The client must be fetched before the sign-up check below.
	this.serviceClient = BookstoreClient.getInstance(context);
	if (serviceClient.isSignedUp()) {

	    if (category == null)
		category = new CategoryAdapter(context);
	    if (sorting == null)
		sorting = new SortingAdapter(context);
	}

	setView();
    }

    public FullScreenDialog(Context context, int id, int downloadCategory) {
	super(context, R.style.store_full_screen_dialog);
	this.context = context;
	this.serviceClient = BookstoreClient.getInstance(context);
	this.dialogId = id;

	if (serviceClient.isSignedUp()) {

	    if (category == null)
		category = new CategoryAdapter(context);
	    if (sorting == null)
		sorting = new SortingAdapter(context);
	}

	setView();

    }

    /**
     * Unlike the other constructors, this one leaves serviceClient unset and creates both adapters
     * whether or not the user is signed up.
     */
    public FullScreenDialog(Context context, int screenSearch, int search, boolean search2) {
	super(context, R.style.store_full_screen_dialog);
	this.context = context;
	this.dialogId = screenSearch;
	this.showBack = search2;
	if (category == null)
	    this.category = new CategoryAdapter(context);
	if (sorting == null)
	    this.sorting = new SortingAdapter(context);

	setView();

    }

    public int getDialogId() {
	return dialogId;
    }

    /**
     * Builds the app_version label followed by the version name and, in parentheses, the version
     * code.
     */
    private String getAppVersion() {
	String versionName = "";
	int versionCode = 0;
	try {
	    versionName = "8.0.1";
	    versionCode = 11;
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return getContext().getResources().getString(R.string.app_version) + versionName + " (" + versionCode + ")";
    }

    /**
     * Reads dialogId and the adapters, so it runs last in each constructor, after both are set.
     */
    private void setView() {
	View v = null;
	switch (dialogId) {

	case SCREEN_ACCOUNT:
	// Account and download-sort screens share one layout.
	case SCREEN_DOWNLOAD_SORT:
	    v = LayoutInflater.from(context).inflate(R.layout.store_account, null);
	    break;

	case SCREEN_SORT:
	    v = LayoutInflater.from(context).inflate(R.layout.store_home_sort, null);
	    ListView v3 = (ListView) v.findViewById(R.id.store_sort_list);
	    v3.setAdapter(sorting);
	    break;
	case SCREEN_CATEGORY:
	    v = LayoutInflater.from(context).inflate(R.layout.store_home_category, null);
	    ExpandableListView v2 = (ExpandableListView) v.findViewById(R.id.store_category_list);
	    v2.setAdapter(category);
	    TextView applyBtn = (TextView) v.findViewById(R.id.fullscreen_dialog_apply_text);
	    // The apply text is optional in the layout.
	    if (applyBtn != null)
		//for prevention of exceptions
		applyBtn.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			if (Logger.isDebugLevel())
			    Log.d("Login", "onClick of close from FullScreenDialog:");
			// Apply does the same as close: it pushes BaseActivity.map into the filter data,
			// dismisses the companion dialog, clears the visibility flag and dismisses this
			// dialog.
			BaseActivity.updateFilterData(BaseActivity.map);
			if (dialog != null)
			    dialog.dismiss();
			BaseActivity.setAccountDialogIsVisible(false);
			FullScreenDialog.this.dismiss();
		    }
		});

	    break;

	case SCREEN_NEW_ACCOUNT:
	    v = LayoutInflater.from(context).inflate(R.layout.fullscreen_register, null);

	    break;
	case SEARCH:
	    if (Logger.isDebugLevel())
		Log.d("TestDialogWidth", "brightnessLevel:-");
	    v = LayoutInflater.from(context).inflate(R.layout.search_dialog, null);
	    // Anchors the search dialog to the top of the window instead of centring it.
	    getWindow().setGravity(Gravity.TOP);
	    break;
	case SCREEN_ABOUT_US:
	    v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
	    back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
	    TextView title = (TextView) v.findViewById(R.id.fullscreen_dialog_title);
	    title.setText(R.string.txt_aboutus);

	    WebView web = (WebView) v.findViewById(R.id.fullscreen_dialog_webview);
	    // Returning true consumes the long press, so the WebView's default long-press handling,
	    // such as text selection, does not run.
	    web.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
		    return true;
		}
	    });
	    String currentLang = "file:///android_asset/aboutus.html";
	    Locale lang = Locale.getDefault();
	    // Only the language code is compared, so any Spanish locale selects the -es asset.
	    if (lang.getLanguage().contentEquals("es")) {
		currentLang = "file:///android_asset/aboutus-es.html";
	    }
	    web.loadUrl(currentLang);
	    break;
	case SCREEN_FAQ:
	    v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
	    final TextView title1 = (TextView) v.findViewById(R.id.fullscreen_dialog_title);
	    back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
	    title1.setText(context.getResources().getString(R.string.txt_faq) + "   ");

	    WebView web1 = (WebView) v.findViewById(R.id.fullscreen_dialog_webview);
	    web1.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
		    return true;
		}
	    });
	    final WebSettings webSettings = web1.getSettings();
	    // JavaScript must be on for the injected call; after every page load, the page's own
	    // replace function receives 'app_version' and the version label.
	    webSettings.setJavaScriptEnabled(true);
	    final String javaScript = "javascript:replace('app_version', '" + getAppVersion() + "')";
	    web1.setWebViewClient(new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
		    super.onPageFinished(view, url);

		    view.loadUrl(javaScript);

		}
	    });

	    currentLang = "file:///android_asset/systemRequirement.html";
	    lang = Locale.getDefault();
	    if (lang.getLanguage().contentEquals("es")) {
		currentLang = "file:///android_asset/systemRequirement-es.html";
	    }
	    web1.loadUrl(currentLang);
	    break;

	case TERMS_OF_USE:
	    v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
	    back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
	    TextView title2 = (TextView) v.findViewById(R.id.fullscreen_dialog_title);
	    title2.setText(R.string.faq);

	    WebView web4 = (WebView) v.findViewById(R.id.fullscreen_dialog_webview);
	    web4.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
		    return true;
		}
	    });
	    // Keeps every clicked link inside this web view.
	    web4.setWebViewClient(new AboutusWebViewClient());
	    currentLang = "file:///android_asset/faq.html";
	    lang = Locale.getDefault();
	    if (lang.getLanguage().contentEquals("es")) {
		currentLang = "file:///android_asset/faq-es.html";
	    }
	    web4.loadUrl(currentLang);
	    break;
	case PRIVACY_POLICY:
	    v = LayoutInflater.from(context).inflate(R.layout.store_webview, null);
	    back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
	    TextView title3 = (TextView) v.findViewById(R.id.fullscreen_dialog_title);
	    title3.setText(R.string.txt_privacy_policy);

	    WebView web5 = (WebView) v.findViewById(R.id.fullscreen_dialog_webview);

	    web5.setOnLongClickListener(new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
		    return true;
		}
	    });
	    web5.setWebViewClient(new AboutusWebViewClient());
	    // The privacy page has no Spanish variant.
	    currentLang = "file:///android_asset/privacyPolicy.html";
	    web5.loadUrl(currentLang);
	    break;
	}

	if (v != null) {
	    setContentView(v);
	    // Looked up again for every screen, not only the web screens, so any layout that has a
	    // back button gets this handler.
	    Button back = (Button) v.findViewById(R.id.fullscreen_dialog_back_button);
	    if (back != null) {
		//for prevention of exceptions
		back.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			if (Logger.isDebugLevel())
			    Log.d("Login", "onClick of back from FullScreenDialog:");
			// Back first leaves an open subcategory list: the activity is told to show category
			// "0" and the dialog stays open; this cast requires the context to be a BaseActivity.
			if (CategoryAdapter.saubcategoriesVisible) {
			    ((BaseActivity) context).showSubCategory("0");
			    CategoryAdapter.saubcategoriesVisible = false;
			} else {
			    // Otherwise a pending back-key flag is cleared and the bookshelf flag is reset,
			    // but only if it was true, before the dialog closes.
			    if (BaseActivity.Back_key) {
				BaseActivity.Back_key = false;
				SharedPreferences settings = context.getSharedPreferences("account", 0);
				SharedPreferences.Editor editor = settings.edit();
				boolean mBookshelfLoaded = settings.getBoolean(BaseActivity.bookshelfBool, false);
				if (mBookshelfLoaded) {
				    editor.putBoolean(BaseActivity.bookshelfBool, false);
				    // apply writes asynchronously, whereas onBackPressed uses commit, which writes
				    // synchronously.
				    editor.apply();
				}
			    }
			    BaseActivity.setAccountDialogIsVisible(false);
			    FullScreenDialog.this.dismiss();
			}
		    }
		});
	    }
	    ImageButton close = (ImageButton) v.findViewById(R.id.fullscreen_dialog_close_button);
	    if (close != null) {
		//for prevention of exceptions
		close.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {

			if (Logger.isDebugLevel())
			    Log.d("Login", "onClick of close from FullScreenDialog:");
			BaseActivity.updateFilterData(BaseActivity.map);
			if (dialog != null)
			    dialog.dismiss();
			BaseActivity.setAccountDialogIsVisible(false);
			FullScreenDialog.this.dismiss();
		    }
		});
	    }
	}
    }

    @Override
    public void dismiss() {
	super.dismiss();
    }

    /**
     * Does nothing on screens that never assign the back field.
     */
    public void enableBackButton(int visibility) {
	if (back != null) {
	    back.setVisibility(visibility);
	}
    }

    @Override
    public void onBackPressed() {
	// Hardware back mirrors the button's bookshelf reset but skips the subcategory step; it clears
	// mAccountDialogIsVisible directly, and only when Back_key was set.
	if (BaseActivity.Back_key) {
	    BaseActivity.Back_key = false;
	    SharedPreferences settings = context.getSharedPreferences("account", 0);
	    SharedPreferences.Editor editor = settings.edit();
	    boolean mBookshelfLoaded = settings.getBoolean(BaseActivity.bookshelfBool, false);
	    if (mBookshelfLoaded) {
		editor.putBoolean(BaseActivity.bookshelfBool, false);
		editor.commit();
	    }
	    BaseActivity.mAccountDialogIsVisible = false;
	}
	super.onBackPressed();
    }

    @Override
    protected void onStart() {
	// INVISIBLE hides the button but keeps its layout space.
	if (back != null) {
	    back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
	    super.onStart();

	}

    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    /**
     * Loads each requested URL in the same view and logs it; returning true stops the WebView from
     * handling the URL itself.
     */
    private class AboutusWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    view.loadUrl(url);
	    Log.e("url", "url=" + url);
	    return true;
	}
    }

}
