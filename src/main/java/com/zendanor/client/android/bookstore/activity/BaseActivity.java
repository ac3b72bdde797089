/*
 * Provides the screen logic that each bookstore activity inherits. This covers the numbered legacy
 * dialogs for sign-in (1), registration (2), sorting (6), search (10) and category browsing (7),
 * the sign-in, sign-out and account-switch tasks, and broadcast handling for download progress,
 * missing download URLs and connectivity. One static list adapter, set through setAdapter, is
 * shared by every instance, and every sort, filter and redraw goes to it, so it must be set before
 * those run. Account state sits in the "account" and "previousaccount" preferences, which the
 * login and logout paths move between each other, and login writes store the password as a
 * passwordHash string. onCreate builds the receivers and view, onResume registers the receivers
 * and onPause unregisters them.
 */
package com.zendanor.client.android.bookstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.zendanor.android.commons.AWSEvents;
import com.zendanor.android.commons.FlurryImpl;
import com.zendanor.android.commons.StringUtil;
import com.zendanor.android.commons.log.Logger;
import com.zendanor.audioebookreader.AudioReaderActivity;
import com.zendanor.client.android.bookstore.reader.provider.BookmarksDAO;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.adapters.BaseAdapter;
import com.zendanor.client.android.bookstore.adapters.CategoryAdapter;
import com.zendanor.client.android.bookstore.adapters.SortingAdapter;
import com.zendanor.client.android.bookstore.adapters.TotalListener;
import com.zendanor.client.android.bookstore.asynctask.DownloadConfig;
import com.zendanor.client.android.bookstore.asynctask.NewAccount;
import com.zendanor.client.android.bookstore.zendanorSSO.SSOLoginActivity;
import com.zendanor.client.android.bookstore.openID.AuthConfig;
import com.zendanor.client.android.bookstore.openID.AuthStateManager;
import com.zendanor.client.android.bookstore.openID.OpenIDAuthActivity;
import com.zendanor.client.android.bookstore.openID.SharedPreferencesRepository;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;
import com.zendanor.client.android.bookstore.paginationAdapters.BookshelfRecyclerGridAdapter;
import com.zendanor.client.android.bookstore.view.FullScreenDialog;
import com.zendanor.client.android.bookstore.webservice.download.BookDownloadService1;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.Category;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.lexisnexis.lexread.R;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.CodeVerifierUtil;

/**
 * Abstract base whose subclasses supply createView, updateNavigationStatus, releaseResources,
 * refreshOnResume, pause, deleteDownloaded, handleClickEvents, setConnectionAlert and
 * updateUserNameAfterLogOut, which this class calls from its lifecycle, dialog and task code. As
 * the gesture listener it only records analytics data. As the TotalListener it is handed to the
 * category adapter each time dialog 7 is prepared.
 */
public abstract class BaseActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, TotalListener {

    /** The service client. */
    protected ServiceClient bookstoreClient;
    /**
     * Set on each configuration change whose display is not square: true when the width exceeds
     * the height, so 1920 by 1080 gives true and 1080 by 1920 gives false. It is static, so every
     * instance sees the last value written.
     */
    public static boolean config_change=false;
    /** The context. */
    protected Context context = this;
    /**
     * Set true each time the sign-in dialog's listeners are attached; nothing in this class sets
     * it back.
     */
    public static boolean Back_key = false;
    /** The adapter. */
    protected static BaseAdapter adapter;
    /** The account preferences. */
    protected SharedPreferences accountPreferences;
    /** The account preferences editor. */
    protected SharedPreferences.Editor accountEditor;
    /**
     * Copied into every dialog in onCreateDialog and onPrepareDialog; it is not changed in this
     * class.
     */
    boolean showBackButton;
    /** The selected category. */
    protected String selectedCategory = "All";
    /** The navigation status. */
    public TextView navigationStatus;
    /**
     * Static handle to the expandable list inside the category dialog, replaced each time dialog 7
     * is prepared.
     */
    public static ExpandableListView categoryList;
    /**
     * Holds the most recently created dialog of any id; createNewAccount dismisses through this
     * field.
     */
    public FullScreenDialog dialog;
    /**
     * Keeps the sign-in dialog (id 1) once it has been created, and every later dialog is given
     * this reference.
     */
    public FullScreenDialog currentDialog;
    /**
     * Created at the end of onCreate; dispatchTouchEvent feeds every touch to it.
     */
    private GestureDetector detector;
    /**
     * Parent category id for the category dialog. showSubCategory holds a value here only while
     * showDialog(7) runs, and onPrepareDialog passes it to the dialog's category list; at other
     * times it is "0".
     */
    public String pid="0";
    public static HashMap<String, List> map = new HashMap<String, List>();
    public static Boolean isSignedOut = false;
    /**
     * Static flag written only through setAccountDialogIsVisible and read through
     * ismAccountDialogIsVisible.
     */
    public static boolean mAccountDialogIsVisible;
    /**
     * Display name of the category last clicked in dialog 7.
     */
    public static String categorySelected = "";

    /** The awsEvents instance. */
    public AWSEvents awsEvents;

    /**
     * All four receivers are built in onCreate, registered in onResume and unregistered in
     * onPause. Unregistering a receiver that is not registered throws, so that pairing must hold.
     */
    private RefreshReceiver refreshReceiver;
    private DownloadConfigListener downloadConfig;
    private ConnectionChange connectionChange;
    private UrlNotFoundReceiver urlNotReceiver;
    /**
     * Matches only the system connectivity-change action and is used for connectionChange.
     */
    IntentFilter connectivityFilter;
    /**
     * Set true by the sort and category dialogs when a choice is clicked; nothing here resets it.
     */
    protected boolean sortChanged;
    /** The current sort order. */
    public static int currentSortOrder = 5;
    /**
     * Localized label of the chosen sort, set together with currentSortOrder.
     */
    public static String sortOrder = "";
    /**
     * Breadcrumb text built in the category dialog: the all label, " >> " and the category name.
     */
    public String categoryName = "Todos";
    public static String sortScreen = "";
    /**
     * Its value, not its meaning, is what matters: Login1 reads a boolean preference stored under
     * the key this string holds.
     */
    public static String bookshelfBool = "false";
    /** The saved state. */
    protected Bundle savedState;
    private ImageView bookshelfArrowLeft;
    private ImageView bookshelfArrowRight;
    /**
     * Name of the last non-built-in category clicked in dialog 7.
     */
    public static String selected_category_name = "";
    protected boolean loadingInProgress = false;
    /**
     * Static reference to the sign-in dialog's submit button, looked up again each time dialog 1
     * is prepared.
     */
    public static Button submit;
    TextView newUserLabel;
    TextView registerErrorLabel;
    /**
     * The last sign-in task built by the login dialog or by partialLogin. It is an inner class of
     * userLogout, so creating one needs a userLogout instance first.
     */
    public  userLogout.Login1 login;

    /**
     * Sets the left arrow.
     *
     * @param leftArrow the new left arrow
     */
    public void setLeftArrow(final ImageView leftArrow) {
        this.bookshelfArrowLeft = leftArrow;
    }

    /**
     * Sets the right arrow.
     *
     * @param rightArrow the new right arrow
     */
    public void setRightArrow(final ImageView rightArrow) {
        this.bookshelfArrowRight = rightArrow;
    }

    /**
     * Do keep dialog.
     *
     * @param dialog the dialog
     */
    public static void doKeepDialog(Dialog dialog) {
        // Copies the window's current attributes so that only the size changes and gravity, flags
        // and dimming stay as they were. Both dimensions then become WRAP_CONTENT, so the window
        // fits its content. The dialog must already have a window, which holds once show() has
        // run.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public static void setAccountDialogIsVisible(boolean mAccountDialogIsVisible) {
        // Writes the static field, so the flag is shared by all instances.
        BaseActivity.mAccountDialogIsVisible = mAccountDialogIsVisible;
    }

    public static void updateFilterData(HashMap map) {
        // Static entry point that filters the shared adapter by the given map with the current
        // sort code and then redraws the page. setAdapter must have run first, or the null adapter
        // throws here.
        adapter.filterByCategory(map, null, currentSortOrder);
        adapter.refreshPage();
    }

    /**
     * Sets connectionalert dialog.
     */
    public abstract void setConnectionAlert();

    /**
     * Checks if is online.
     *
     * @return true, if is online
     */
    public boolean isOnline() {
        // Having no active network counts as offline, and so does any failure reading the
        // connectivity service. A network that is still connecting counts as online, so a request
        // made right after can still fail.
        try {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo ni = cm.getActiveNetworkInfo();
            return ((ni != null) && ni.isConnectedOrConnecting());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int arg0, final int arg1, final Intent arg2) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onActivityResult method -");
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Empty hook called after a sort choice in dialog 6; a subclass can override it.
     */
    public void moveToTop() {}

    /**
     * Does nothing until the shared adapter is set. It rebuilds the subclass's view from
     * savedState and refreshes the navigation text, printing any exception instead of letting it
     * propagate. It then updates config_change and redraws.
     */
    @Override
    public void onConfigurationChanged(@NonNull final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (adapter == null) {
            return;
        }
        try {
            createView(savedState);
            updateNavigationStatus();
            setNavigation();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A display whose width equals its height is skipped and leaves config_change as it was.
        // 1080 by 2340 stores false and 2340 by 1080 stores true, and both redraw the page.
        final Display new_display = getWindowManager().getDefaultDisplay();
        if (new_display.getWidth() != new_display.getHeight()) {
            config_change = (new_display.getWidth() >= new_display.getHeight());
            adapter.refreshPage();
            updateNavigationStatus();
            setNavigation();
        }


    }

    /**
     * Update listener.
     *
     * @param sdialog the sdialog
     */
    private void updateListener(final FullScreenDialog sdialog) {
        // Wires the controls of dialogs 1, 2, 6 and 10, and lets other ids fall through untouched.
        // It runs from both onCreateDialog and onPrepareDialog, so the listeners are attached
        // again and the sign-in fields reset each time a dialog is shown.
        final int id = sdialog.getDialogId();
        switch (id) {
            case 1:
                // Marks that the sign-in dialog has been prepared.
                Back_key=true;
                newUserLabel = (TextView) sdialog.findViewById(R.id.store_login_newuser_label);
                final TextView loginLabel = (TextView) sdialog.findViewById(R.id.store_login_label);
                submit = (Button) sdialog.findViewById(R.id.store_login_submit);
                final EditText username = (EditText) sdialog.findViewById(R.id.store_login_username);
                final EditText password = (EditText) sdialog.findViewById(R.id.store_login_password);
                final TextView errorLabel = (TextView) sdialog.findViewById(R.id.store_login_error_label);
                // The sign-out panel is hidden first and shown again below only for a signed-in
                // user.
                RelativeLayout rel = (RelativeLayout) sdialog.findViewById(R.id.rel_logout);
                rel.setVisibility(View.GONE);
                username.setTypeface(Typeface.DEFAULT);
                // Both fields are emptied on every showing, so typed credentials do not carry over
                // to the next one.
                username.setText("");
                password.setTypeface(Typeface.DEFAULT);
                password.setText("");
                // Applied on every showing so the password stays masked after the typeface reset
                // above.
                password.setTransformationMethod(new PasswordTransformationMethod());
                errorLabel.setVisibility(View.INVISIBLE);
                loginLabel.setText(R.string.store_login_text);

                // For a signed-in user the inputs are hidden and disabled, the saved user name
                // appears in the sign-out panel, and the button becomes sign out. Otherwise the
                // inputs are enabled and the button reads sign in.
                if (bookstoreClient.isSignedUp()) {
                    loginLabel.setText("");
                    newUserLabel.setText("");
                    username.setVisibility(View.INVISIBLE);
                    password.setVisibility(View.INVISIBLE);
                    try {
                        final TextView label1 = (TextView) sdialog.findViewById(R.id.store_login_label1);
                        // An empty string is shown when no user name is saved.
                        final String usrName = accountPreferences.getString("UserName", "");
                        rel.setVisibility(View.VISIBLE);
                        label1.setText(usrName);
                        username.setEnabled(false);
                        password.setEnabled(false);
                        submit.setText(R.string.btn_signout);
                    } catch (final Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    loginLabel.setText(R.string.info_login_error);
                    newUserLabel.setText(R.string.txt_new_user);
                    username.setVisibility(View.VISIBLE);
                    password.setVisibility(View.VISIBLE);
                    username.setEnabled(true);
                    password.setEnabled(true);
                    submit.setText(R.string.btn_signin);
                }
                // Done or Go on the password field runs the same sign-in as the submit button, but
                // without the analytics user call. Both actions are consumed even when already
                // signed in, where nothing else happens. Other actions return false so the
                // keyboard keeps its default handling.
                password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            if (!bookstoreClient.isSignedUp()) {
                                newUserLabel.setText(R.string.txt_new_user);
                                loginLabel.setText(R.string.store_login_text);
                                username.setVisibility(View.VISIBLE);
                                password.setVisibility(View.VISIBLE);
                                final String usertext = username.getText().toString().trim();
                                final String pwdtext = password.getText().toString().trim();
                                // Either field blank after trimming shows the error label and
                                // keeps the dialog open; for example, a user name of "  " fails.
                                if (!StringUtil.isNotBlank(usertext) || !StringUtil.isNotBlank(pwdtext)) {
                                    errorLabel.setVisibility(View.VISIBLE);
                                    loginLabel.setVisibility(View.INVISIBLE);
                                    return true;
                                } else {
                                    // The fields are cleared before the network check, so an
                                    // offline user has to type again.
                                    username.setText(null);
                                    password.setText(null);
                                    // Displaying Error Alerts if network is not available
                                    if (!isOnline()) {
                                        final String message = getResources().getString(R.string.network_not_available);
                                        final String reason = getResources().getString(R.string.network);
                                        showAlert(message, reason);
                                    } else {
                                        // partialLogin decides whether a login task runs: it
                                        // builds and starts a fresh one itself only when no
                                        // previous account is saved.
                                        login = new userLogout(usertext, pwdtext).new Login1(context, bookstoreClient, usertext, pwdtext, BaseActivity.this);
                                        partialLogin(usertext,pwdtext);
                                        loginLabel.setText(R.string.store_login_text);
                                        errorLabel.setVisibility(View.INVISIBLE);
                                        dismissDialog(1);
                                    }
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // One listener serves both the submit button and the new-account link, and the two
                // are told apart by view id.
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Log.i("", "view" + v.getId());
                        if (v.getId() == R.id.store_login_submit) {
                                if (Logger.isDebugLevel()) {
                                    boolean isSignedUp = bookstoreClient.isSignedUp();
                                    Logger.debug(getClass(), "Login Button Clicked" + isSignedUp);
                                }
                                // A signed-in user gets a sign-out confirmation instead of the
                                // login path. The early return keeps dialog 1 open while the
                                // confirmation shows or when offline.
                                if (bookstoreClient.isSignedUp()) {
                                    if (isOnline()) {

                                        try {
                                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                                            alert.setMessage(R.string.deauth);
                                            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    try {
                                                        // Null credentials make the task's onPostExecute
                                                        // call updateUserNameAfterLogOut and pause instead
                                                        // of signing in again. Running it on the thread pool
                                                        // means it does not wait behind tasks queued on
                                                        // AsyncTask's serial executor.
                                                        new userLogout(null, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    dismissDialog(1);
                                                }
                                            });
                                            alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    // "No" closes the confirmation and dialog 1, then
                                                    // returns to the bookshelf screen.
                                                    arg0.dismiss();
                                                    dismissDialog(1);
                                                    Intent intent = new Intent(BaseActivity.this, BookshelfRecyclerActivity.class);
                                                    startActivity(intent);
                                                }
                                            });
                                            AlertDialog ad = alert.create();
                                            ad.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        final String message = getResources().getString(R.string.network_not_available);
                                        final String reason = getResources().getString(R.string.network);
                                        showAlert(message, reason);
                                    }
                                    return;
                                } else {
                                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    newUserLabel.setText(R.string.txt_new_user);
                                    loginLabel.setText(R.string.store_login_text);
                                    username.setVisibility(View.VISIBLE);
                                    password.setVisibility(View.VISIBLE);
                                    final String usertext = username.getText().toString().trim();
                                    final String pwdtext = password.getText().toString().trim();
                                    // Blank input or being offline leaves dialog 1 open; only the
                                    // branch that starts sign-in reaches the dismiss below.
                                    if (!StringUtil.isNotBlank(usertext) || !StringUtil.isNotBlank(pwdtext)) {
                                        errorLabel.setVisibility(View.VISIBLE);
                                        return;
                                    } else {
                                        username.setText(null);
                                        password.setText(null);
                                        // Displaying Error Alerts if network is not available
                                        if (!isOnline()) {
                                            final String message = getResources().getString(R.string.network_not_available);
                                            final String reason = getResources().getString(R.string.network);
                                            showAlert(message, reason);
                                            return;
                                        } else {
                                            login=new userLogout(usertext, pwdtext).new Login1(context, bookstoreClient, usertext, pwdtext, BaseActivity.this);
                                            partialLogin(usertext,pwdtext);
                                            loginLabel.setText(R.string.store_login_text);
                                            // Tags analytics with the typed user name before the
                                            // sign-in result is known.
                                            FlurryImpl.setUser(usertext);
                                        }
                                    }
                                }
                                dismissDialog(1);
                            }
                        else if (v.getId() == R.id.store_login_newaccount) {
                            if (Logger.isDebugLevel()) {
                                Logger.debug(getClass(), "New Account  Clicked");
                            }
                            // The registration dialog is opened before the sign-in dialog is
                            // dismissed.
                            showDialog(2);
                            dismissDialog(1);
                        }
                    }
                };
                submit.setOnClickListener(listener);
                sdialog.findViewById(R.id.store_login_newaccount).setOnClickListener(listener);
                break;
            // In the registration dialog, Enter in the password field moves focus to the
            // confirmation and Enter in the confirmation calls createNewAccount. Done or Go in the
            // confirmation, or the submit button, validate and create the account directly.
            case 2:
                final Button submitregister = (Button) sdialog.findViewById(R.id.fullscreen_register_submit);
                final EditText usernamelogin = (EditText) sdialog.findViewById(R.id.fullscreen_register_username);
                usernamelogin.setTextColor(Color.BLACK);
                final EditText passwordlogin = (EditText) sdialog.findViewById(R.id.fullscreen_register_password);
                passwordlogin.setTextColor(Color.BLACK);
                registerErrorLabel = (TextView) sdialog.findViewById(R.id.fullscreen_register_error_label);
                final EditText confirmPassword = (EditText) sdialog.findViewById(R.id.fullscreen_confirm_password);
                confirmPassword.setTextColor(Color.BLACK);
                registerErrorLabel.setVisibility(View.INVISIBLE);
                confirmPassword.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            confirmPassword.clearFocus();
                            passwordlogin.requestFocus();
                            return true;
                        }
                        return false;
                    }
                });

                passwordlogin.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            passwordlogin.clearFocus();
                            confirmPassword.requestFocus();
                            return true;
                        }
                        return false;
                    }
                });

                confirmPassword.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            confirmPassword.clearFocus();
                            // createNewAccount dismisses through the dialog field, which holds the
                            // most recently created dialog rather than this sdialog.
                            createNewAccount(usernamelogin.getText().toString().trim(), passwordlogin.getText().toString().trim(), confirmPassword.getText().toString().trim());
                            return true;
                        }
                        return false;
                    }
                });

                confirmPassword.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if ((actionId == EditorInfo.IME_ACTION_DONE)||(actionId == EditorInfo.IME_ACTION_GO)) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            if (Logger.isDebugLevel()) {
                                Logger.debug(getClass(), "Create New account Button Clicked");
                            }

                            final String uname = usernamelogin.getText().toString().trim();
                            final String pwd = passwordlogin.getText().toString().trim();
                            // Name and password are tested after trimming, but the match compares
                            // the raw text. So password "abc " with confirmation "abc" is rejected
                            // even though the trimmed password is "abc". The trimmed values are
                            // what get sent.
                            if (StringUtil.isNotBlank(uname) && StringUtil.isNotBlank(pwd) && passwordlogin.getText().toString().equals(confirmPassword.getText().toString())) {
                                if (!isOnline()) {
                                    final String message = getResources().getString(R.string.network_not_available);
                                    final String reason = getResources().getString(R.string.network);
                                    showAlert(message, reason);
                                } else {
                                    // The error label is removed from the layout and the dialog
                                    // closed only once the NewAccount task has been started.
                                    new NewAccount(context, bookstoreClient, uname, pwd, BaseActivity.this).execute();
                                    registerErrorLabel.setVisibility(View.GONE);
                                    sdialog.dismiss();
                                }
                            } else {
                                registerErrorLabel.setText(R.string.error_wrong_info);
                                registerErrorLabel.setVisibility(View.VISIBLE);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                // Applies the same checks as the Done/Go handler. Clicks on the password fields
                // also reach it, but it acts only for the submit button's id.
                final View.OnClickListener clistener=new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (v.getId() == R.id.fullscreen_register_submit) {
                            if (Logger.isDebugLevel()) {
                                Logger.debug(getClass(), "Create New account Button Clicked");
                            }
                            final String uname = usernamelogin.getText().toString().trim();
                            final String pwd = passwordlogin.getText().toString().trim();
                            if (StringUtil.isNotBlank(uname) && StringUtil.isNotBlank(pwd) && passwordlogin.getText().toString().equals(confirmPassword.getText().toString())) {
                                if (!isOnline()) {
                                    final String message = getResources().getString(R.string.network_not_available);
                                    final String reason = getResources().getString(R.string.network);
                                    showAlert(message, reason);
                                } else {
                                    new NewAccount(context, bookstoreClient, uname, pwd, BaseActivity.this).execute();
                                    registerErrorLabel.setVisibility(View.GONE);
                                    sdialog.dismiss();
                                }
                            } else {
                                registerErrorLabel.setText(R.string.error_wrong_info);
                                registerErrorLabel.setVisibility(View.VISIBLE);
                            }

                        }
                    }
                };
                submitregister.setOnClickListener(clistener);
                confirmPassword.setOnClickListener(clistener);
                passwordlogin.setOnClickListener(clistener);
                confirmPassword.setOnClickListener(clistener);
                break;
            // Each sort list position sets a checkmark index in SortingAdapter.az, an adapter sort
            // code and a label. Position 0 gives code 5 with sort_by_title_asc, 1 gives 6 with
            // sort_by_title_dsc, 2 gives 40 with sort_by_pub_date_asc, and 3 gives 41 with
            // sort_by_pub_date_dsc.
            case 6:
                final ListView SortList = (ListView) sdialog.findViewById(R.id.store_sort_list);
                SortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                        if (Logger.isDebugLevel()) {
                            Logger.debug(BaseActivity.class, "Sort By Title/Author " + position);
                        }
                        final String title = " "+getResources().getString(R.string.all);
                        updateNavigationStatus();
                        sortChanged=true;
                        ImageView checkImageView = (ImageView)v.findViewById(R.id.checkmark);
                        if(position==2){
                            checkImageView.setVisibility(View.VISIBLE);
                            SortingAdapter.az = 2;
                            SortList.invalidateViews();
                            // Paging goes back to page 1 at offset 0 before sorting, so the new
                            // order starts from its first item.
                            adapter.setCurrentPage(1);
                            adapter.setOffSet(0);
                            adapter.sortBy(40, null);
                            updateNavigationStatus();
                            setNavigation();
                            // Stored so that later category filters reuse this sort code.
                            currentSortOrder = 40;
                            sortOrder = context.getResources().getString(R.string.sort_by_pub_date_asc);

                        }
                        else if(position==3){
                            checkImageView.setVisibility(View.VISIBLE);
                            SortingAdapter.az = 3;
                            SortList.invalidateViews();
                            adapter.setCurrentPage(1);
                            adapter.setOffSet(0);
                            adapter.sortBy(41, null);
                            updateNavigationStatus();
                            setNavigation();
                            currentSortOrder = 41;
                            sortOrder = context.getResources().getString(R.string.sort_by_pub_date_dsc);
                        }
                        else if(position==0){
                            checkImageView.setVisibility(View.VISIBLE);
                            SortingAdapter.az = 0;
                            SortList.invalidateViews();
                            adapter.setCurrentPage(1);
                            adapter.setOffSet(0);
                            adapter.sortBy(5, null);
                            updateNavigationStatus();
                            setNavigation();
                            currentSortOrder = 5;
                            sortOrder = context.getResources().getString(R.string.sort_by_title_asc);
                        }
                        else if(position==1){
                            checkImageView.setVisibility(View.VISIBLE);
                            SortingAdapter.az = 1;
                            SortList.invalidateViews();
                            adapter.setCurrentPage(1);
                            adapter.setOffSet(0);
                            adapter.sortBy(6, null);
                            updateNavigationStatus();
                            setNavigation();
                            currentSortOrder = 6;
                            sortOrder = context.getResources().getString(R.string.sort_by_title_dsc);
                        }

                        // Any other position still closes the dialog, but nothing is sorted.
                        dismissDialog(6);
                        moveToTop();
                    }
                });

                break;
            // Search dialog: the button found as icon_search_last_page runs the search with the
            // current text each time it is pressed.
            case 10:
                Log.i("", "search has been clicked");
                final EditText searchText = (EditText) sdialog.findViewById(R.id.search_text);
                final Button cancel_search = (Button) sdialog.findViewById(R.id.icon_search_last_page);

                cancel_search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        String s = searchText.getText().toString().trim();
                        s = s.trim();
                        // Each single quote is doubled, so O'Neil becomes O''Neil, before the text
                        // goes to the adapter with code 3. Blank text is passed on as well.
                        s = s.replace("'", "''");
                        adapter.sortBy(3, s);
                        updateNavigationStatus();
                        setNavigation();


                    }
                });

                break;
            default:
                break;
        }

    }

    /**
     * Handles only dialog 7, the category list, and lets other ids pass. It makes this activity
     * the category adapter's listener, sets the adapter again and invalidates it so the list
     * redraws, and installs the click handler. It runs both when the dialog is created and each
     * time it is prepared.
     */
    private void updateListenersorting(final FullScreenDialog sdialog) {
        final int id = sdialog.getDialogId();
        switch (id) {
            case 7:
                categoryList = (ExpandableListView) sdialog.findViewById(R.id.store_category_list);
                final CategoryAdapter expandableListAdapter = ((CategoryAdapter) categoryList.getExpandableListAdapter());
                expandableListAdapter.setmListener(this);
                categoryList.setAdapter(expandableListAdapter);
                expandableListAdapter.notifyDataSetInvalidated();
                categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {

                        if (Logger.isDebugLevel()) {
                            Logger.debug(BaseActivity.class, "Sort By Category ");
                        }
                        sortChanged=true;
                        // Looked up again because the subclass may have rebuilt its view since
                        // onCreate.
                        navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
                        Category str;
                        str = (Category) parent.getAdapter().getItem(position);

                        // This local pid shadows the field. It ends up as the built-in id, or as
                        // the parent id for other categories, and below it decides whether dialog
                        // 7 is closed.
                        String pid="eBook";
                        if(str != null){
                        categorySelected = str.getName();
                        Log.d("CHECK","categorySelected:"+categorySelected);
                        // Ids are compared ignoring case, so "ALL" and "Ebook" both match. Each
                        // built-in id resets to page 1 at offset 0 and applies its adapter code
                        // with the current sort: all uses filterByCategory(0), yettodownload
                        // sortBy 1, downloaded 2, article 14, eBook 11, journal 12 and videoBook
                        // 13.
                        if (str.getId().equalsIgnoreCase("all")) {
                            CategoryAdapter.az = 0;
                            Log.d("CHECK","ALL:");
                            selectedCategory = context.getResources().getString(R.string.all);
                            pid= context.getResources().getString(R.string.all);
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.filterByCategory(0, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                        } else if (str.getId().equalsIgnoreCase("yettodownload")) {
                            Log.d("CHECK","yettodownload");
                            CategoryAdapter.az = 4;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.sortBy(1, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                            pid= "yettodownload";
                        } else if (str.getId().equalsIgnoreCase("downloaded")) {
                            Log.d("CHECK","downloaded");
                            CategoryAdapter.az = 5;
                            selectedCategory = context.getResources().getString(R.string.transferido);
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.sortBy(2, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                            pid= "downloaded";
                        } else if (str.getId().equalsIgnoreCase("article")){

                            CategoryAdapter.az = 1;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.sortBy(14, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                            pid="article";
                        } else if (str.getId().equalsIgnoreCase("eBook")) {
                            CategoryAdapter.az = 2;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage(1);
                            adapter.sortBy(11, null, currentSortOrder);
                            updateNavigationStatus();
                            setNavigation();
                            pid="eBook";
                        } else if (str.getId().equalsIgnoreCase ("journal")) {

                            CategoryAdapter.az = 3;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage (1);
                            adapter.sortBy (12, null, currentSortOrder);
                            updateNavigationStatus ();
                            setNavigation ();
                            pid="journal";
                        } else if (str.getId().equalsIgnoreCase ("videoBook")) {

                            CategoryAdapter.az = 4;
                            adapter.setOffSet(0);
                            adapter.setCurrentPage (1);
                            adapter.sortBy (13, null, currentSortOrder);
                            updateNavigationStatus ();
                            setNavigation ();
                            pid="videoBook";
                        } else {
                            // Any other id is a catalog category. Its id goes to filterByCategory
                            // with code 4, and az is set from three fixed names; for any other
                            // name az keeps its previous value.
                            Log.d("CHECK","else");
                            selectedCategory = str.getId();
                            selected_category_name = str.getName();
                            if(selected_category_name.equalsIgnoreCase("Associate")){
                                CategoryAdapter.az = 3;
                            }else if(selected_category_name.equalsIgnoreCase("Capstone")){
                                CategoryAdapter.az = 4;
                            }else if(selected_category_name.equalsIgnoreCase("Professional")){
                                CategoryAdapter.az = 5;
                            }
                            pid = str.getParentCategoryId();
                            // A parent id of "0" closes dialog 7 and resets paging here. Any other
                            // parent id reopens dialog 7 through showSubCategory, with this
                            // category's id as its pid.
                            if(pid.equals("0")) {
                                dismissDialog(7);
                                adapter.setCurrentPage (1);
                                adapter.setOffSet(0);
                                updateNavigationStatus();
                                setNavigation();
                            }else {
                                showSubCategory(selectedCategory);
                                CategoryAdapter.saubcategoriesVisible = true;
                            }
                            adapter.filterByCategory(4, selectedCategory, currentSortOrder);
                        }} else {
                            pid = null;
                        }
                        // Builds the breadcrumb. Any name other than the localized all string
                        // becomes "all >> name", so with all as "All" the name "Civil Law" gives
                        // "All >> Civil Law", while the all entry itself gives just "All".
                        if(!str.getName().equals(getResources().getString(R.string.all)))
                            categoryName = getResources().getString(R.string.all)+" >> "+str.getName();
                        else
                            categoryName = getResources().getString(R.string.all);

                        // A name spelled "all" in any case replaces the breadcrumb with the name
                        // exactly as given.
                        if(str.getName().equalsIgnoreCase("all"))
                            categoryName = str.getName();

                        // Built-in ids leave pid as their own id rather than "0", so for them the
                        // dialog closes here and the subcategory flag is cleared.
                        if (!pid.equals("0")) {
                            CategoryAdapter.saubcategoriesVisible = false;
                            dismissDialog(7);
                        }
                    }

                });
                break;
            default:
                break;
        }
    }

    /**
     * Called by the Enter key in the registration dialog and follows the same rules as that
     * dialog's Done handler: a non-blank name and password, and pwd exactly equal to pwd2. Its
     * caller passes trimmed values, so " abc" and "abc" both arrive as "abc" and match here.
     */
    void createNewAccount(String uname,String pwd,String pwd2){
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "Create New account Button Clicked");
        }

        if (StringUtil.isNotBlank(uname) && StringUtil.isNotBlank(pwd) && pwd.equals(pwd2)) {
            if (!isOnline()) {
                final String message = getResources().getString(R.string.network_not_available);
                final String reason = getResources().getString(R.string.network);
                showAlert(message, reason);
            } else {
                new NewAccount(context, bookstoreClient, uname, pwd, BaseActivity.this).execute();
                registerErrorLabel.setVisibility(View.GONE);
                dialog.dismiss();
            }
        } else {
            registerErrorLabel.setText(R.string.error_wrong_info);
            registerErrorLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by onDestroy after the selections are cleared and before super.onDestroy.
     */
    protected abstract void releaseResources();

    /**
     * Called by onResume before super.onResume and before the receivers are registered.
     */
    protected abstract void refreshOnResume();

    /**
     * For each entry this cancels its download, writes status 7 with 0 and null to storage, drops
     * it from the selected list, and clears the whole selected map. Each element goes through
     * String.valueOf, so elements that are not strings are turned into id strings.
     */
    public void cancelwaitingbooksList(ArrayList obj_booklist){
        for(int i=0;i<obj_booklist.size();i++)
        {

            String itemId = String.valueOf(obj_booklist.get(i));

            BookDownloadService1.cancelDownloading(itemId);
            StorageFactory.getInstance(context).getStorage().updateDownloadStatus(itemId, 7, 0,null);
            BookshelfRecyclerGridAdapter.alselectedbooks.remove(itemId);
            BookshelfRecyclerGridAdapter.mapselectedbook.clear();
        }
    }

    /**
     * Close activity.
     */
    public void closeActivity() {
        // REORDER_TO_FRONT brings an existing bookshelf screen forward instead of stacking a new
        // one. finish() only queues this activity's close, so the start below still runs.
        final Intent intent = new Intent();
        intent.setClass(context, BookshelfRecyclerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
        context.startActivity(intent);
    }

    /**
     * Creates the menu item stats events.
     *
     * @param menuItem the menu item
     * @param status   the status
     */
    public void createMenuItemStatsEvents(final String menuItem, String status) {
        Log.d("CHECK",menuItem+"<->"+status);
        // Nothing is recorded while the analytics manager is null. The event is named after
        // menuItem. status, when not null, becomes the screenName attribute, and
        // catalogSelectClick also gets display attributes and the literal gesture "null".
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(menuItem);
            if (status != null) {
                event.addAttribute("screenName", status);
            }
            awsEvents.addCommonAttribute(event);
            if (menuItem.equals("catalogSelectClick")) {

                awsEvents.addDisplayAttributes(event,context);
                awsEvents.addGestureAttributes(event,"null");
            }
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
            Log.d("CHECK",menuItem+"<->"+status);


        }
    }


    public void createSearchStatsEvent(String eventType,String results, String keyword) {
        Log.d("CHECK",eventType+"<->"+results+"<->"+keyword);
        Log.d("AWS","catalogSearchResult 2");
        // With a result count, the count and keyword are attached. With null results, display and
        // gesture attributes are attached instead and the keyword is dropped.
        if (awsEvents.getMobileAnalyticsManager() != null) {
            AnalyticsEvent event =awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(eventType);

            if(results!=null) {
            event.addAttribute("noOfResults",results);
            event.addAttribute("searchKeyword",keyword);
            } else {
                awsEvents.addDisplayAttributes(event,context);
                awsEvents.addGestureAttributes(event,"null");
            }
            awsEvents.addCommonAttribute(event);
                awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);

        }
    }

    public void createStatsCategoryEvent(String categoryItem) {
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // Only the exact string "catagoryClick" records the plain click event. Any other value
            // is taken as a category name and recorded under catagoryItemClick with the attribute
            // catagoryName.
            if(categoryItem.equals("catagoryClick")){
                AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("catagoryClick");
                awsEvents.addCommonAttribute(event);
                awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
            }else {
                AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent("catagoryItemClick").withAttribute("catagoryName", categoryItem);
                awsEvents.addCommonAttribute(event);
                awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
                Log.d("AWS", "catagoryItemClick :" + categoryItem);
            }
        }
    }





    public void createStatsSortEvent(String menuItem, String status) {
         Log.d("CHECK",menuItem+"<->"+status);
        if (awsEvents.getMobileAnalyticsManager() != null) {
            // status is recorded as the sortOrder attribute of an event named after menuItem.
            AnalyticsEvent event = awsEvents.getMobileAnalyticsManager().getEventClient().createEvent(menuItem)
                    .withAttribute("sortOrder", status);
            awsEvents.addCommonAttribute(event);
            awsEvents.getMobileAnalyticsManager().getEventClient().recordEvent(event);
        }
    }


    /**
     * Builds the subclass's layout. It is called from onCreate and again on each configuration
     * change, so it must cope with running more than once.
     */
    protected abstract void createView(final Bundle savedInstanceState);

    /**
     * Default sort.
     */
    public void defaultSort() {
        // Resets to the all category at page 1 and offset 0, keeping currentSortOrder.
        // navigationStatus must already be found; RefreshReceiver checks this before calling.
        selectedCategory = context.getResources().getString(R.string.all);
        adapter.setOffSet(0);
        adapter.setCurrentPage (1);
        adapter.filterByCategory(0, null, currentSortOrder);
        navigationStatus.setText(R.string.all);
        updateNavigationStatus();
        setNavigation();
    }

    public void deleteAllBookmarkDatabase(){
        // Opens the bookmarks store, calls its no-argument delete and closes it. userLogout calls
        // this on its background thread after sign-out.
        BookmarksDAO bookmarkDAO = new BookmarksDAO(context);
        bookmarkDAO.open();
        bookmarkDAO.deleteBookmark();
        bookmarkDAO.close();
    }
    /**
     * Called from userLogout's background thread, so an override must not touch views.
     */
    public abstract void deleteDownloaded();

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Views get the event first. The return value then comes from the gesture detector, which
        // only records gesture data, so whether a view consumed the touch is not passed upward.
        super.dispatchTouchEvent(ev);
        return detector.onTouchEvent(ev);
    }

    /**
     * Handle click events.
     *
     * @param v the v
     */
    protected abstract void handleClickEvents(final View v);

    /**
     * Zendanor SSO login
     * @param context
     */
        public void loadZendanorSSOLogin(Context context){
            // With CLEAR_TOP, if the SSO screen is already in the task, the activities above it
            // are closed and it is reused. The context argument only builds the intent; this
            // activity starts it.
            Intent intent = new Intent( context, SSOLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    /**
     * Openid.connect Auth Login
     *
     */
        public void loadOpenIDAuth(){
            // Starts an OpenID authorization-code request through AppAuth, and the result goes to
            // OpenIDAuthActivity through the PendingIntent. An error reading the configuration is
            // only printed, and the request is then built from whatever the config object holds.
            AuthStateManager authStateManager = AuthStateManager.getInstance(this);
            AuthorizationService authService = authStateManager.getAuthService();
            AuthConfig config = AuthConfig.getInstance(this);
            try {
                config.readConfiguration();
            } catch (AuthConfig.InvalidConfigurationException e) {
                e.printStackTrace();
            }
            final String redirectURI = config.getRedirectUri().toString();
            AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                    authStateManager.getAuthConfig(), config.getClientId(), config.getResponseType(), Uri.parse(redirectURI)
            ).setScope(config.getScope());

            // A new verifier is made for each request, and setCodeVerifier derives the challenge
            // sent now from it. The later token exchange has to present this same value.
            String codeVeRifier= CodeVerifierUtil.generateRandomCodeVerifier();

            // Save the PKCE code verifier for the token exchange
            SharedPreferencesRepository dataRepo= new SharedPreferencesRepository(BaseActivity.this);
            dataRepo.saveCodeVerifier(codeVeRifier);
            authRequestBuilder.setCodeVerifier(codeVeRifier);

            AuthorizationRequest request = authRequestBuilder.build();
            Intent postAuthorizationIntent = new Intent(BaseActivity.this, OpenIDAuthActivity.class);
            // The request's hash code is used as the request code, which keeps the PendingIntents
            // of different requests apart.
            PendingIntent pendingIntent = PendingIntent.getActivity(BaseActivity.this, request.hashCode(), postAuthorizationIntent, 0);
            authService.performAuthorizationRequest(request, pendingIntent);
        }

    /**
     * Is mAccountDialogIsVisible.
     *
     * @return true, if mAccountDialogIsVisible
     */
    public boolean ismAccountDialogIsVisible() {
        return mAccountDialogIsVisible;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.
     * MotionEvent)
     */
    @Override
    public boolean onDown(final MotionEvent e) {
        // Stores the touch coordinates as text and marks the gesture as a tap; later callbacks can
        // overwrite the type with swipe, scroll or long press. Returning true makes the detector
        // report the down event as handled, and dispatchTouchEvent returns that.
        awsEvents.setTouchX(String.valueOf(e.getX()));
        awsEvents.setTouchY(String.valueOf(e.getY()));
        awsEvents.setgestureType(this.context.getResources().getString(R.string.tap));
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.
     * MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                           final float velocityX, final float velocityY) {
        // Only the gesture type changes; returning false leaves the fling unclaimed.
        awsEvents.setgestureType(this.context.getResources().getString(R.string.swipe));
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android
     * .view.MotionEvent)
     */
    @Override
    public void onLongPress(final MotionEvent e) {
        awsEvents.setgestureType(this.context.getResources().getString(R.string.long_press));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view
     * .MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        awsEvents.setgestureType(this.context.getResources().getString(R.string.scroll));
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android
     * .view.MotionEvent)
     */
    @Override
    public void onShowPress(final MotionEvent e) {
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android
     * .view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        awsEvents.setgestureType(this.context.getResources().getString(R.string.tap));
        return false;
    }

    /**
     * On view click.
     *
     * @param btnId the btn id
     */
    public void onViewClick(final View btnId) {
        // Only the two account ids act here, opening sign-in dialog 1; the two sort ids just log.
        // Every other id is passed to the subclass's handleClickEvents.
        final int id = btnId.getId();
        switch (id) {
            case R.id.store_btn_sortby_all:
            case R.id.store_all_button:
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), " Sort all ="+ btnId.getId());
                }
                break;
            case R.id.store_account_border:
            case R.id.store_account_button:
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "Show Bookinfo dialog ="+ btnId.getId());
                }
                showDialog(1);
                break;
            case R.id.store_sort_button:
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "A_Z Sort Button clicked ="+ btnId.getId());
                }
                break;
            default:
                if (Logger.isDebugLevel()) {
                    Logger.debug(getClass(), "handleClickEvents ");
                }
                handleClickEvents(btnId);
                break;
        }
    }

    /**
     * The form in which a password is kept for the offline sign-in: "pbkdf2:", the salt and PBKDF2's hash of the
     * password, never the password itself. The salt is the stored value's when given, else a new random one.
     */
    public static String passwordHash(final String password, final String stored) {
        // Both paths return "pbkdf2:", the Base64 salt, ":" and the Base64 hash, using
        // PBKDF2WithHmacSHA1 with 10000 iterations and 256-bit output. Given a stored value, its
        // salt is reused, so the same password reproduces the stored string for comparison. With
        // null, 16 random bytes make a new salt on each call, giving 24 salt characters and 44
        // hash characters.
        final byte[] salt;
        if (stored != null && stored.startsWith("pbkdf2:")) {
            // Base64 never contains ':', so the second part of the split is exactly the salt:
            // "pbkdf2:S:H" yields S.
            salt = Base64.decode(stored.split(":")[1], Base64.NO_WRAP);
        } else {
            // A stored value without the prefix, or null, gets a new salt.
            salt = new byte[16];
            new SecureRandom().nextBytes(salt);
        }
        try {
            // Any GeneralSecurityException is rethrown unchecked, so callers do not have to catch
            // it.
            final byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return "pbkdf2:" + Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (final GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Partial login.
     *
     * @param userName the user name
     * @param password the password
     */
    public void partialLogin(final String userName, final String password) {
        // Decides how to sign in from "previousaccount", which a logout leaves behind. With no
        // previous user, an online login task runs. With a different user, the old auth settings
        // are put back, a logout task runs whose completion signs in the new user, and this
        // activity finishes. With the same user, the typed password is checked against the saved
        // one without a server call.
        final SharedPreferences acctPref = context.getSharedPreferences("previousaccount", 0);
        final String previousacct = acctPref.getString("UserName", "");
        final String previousauthsetting = acctPref.getString("AuthSettings", "");
        final String previousacctpwd = acctPref.getString("Password", "");
        if (previousacct.equals("")) {
            login =new userLogout(userName, password).new Login1(context, bookstoreClient, userName, password, BaseActivity.this);
            login.execute();
        } else {
            // The previous user's auth settings are restored before userLogout runs its logout.
            // Because its credentials are non-null, that task's onPostExecute then starts Login1
            // for the new user.
            if (!previousacct.equals(userName)) {
                bookstoreClient.add_auth_settings(previousauthsetting);
                try
                {
                    BookshelfRecyclerGridAdapter.alselectedbooks.clear();
                    BookshelfRecyclerGridAdapter.mapselectedbook.clear();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                invalidateOptionsMenu();
                new userLogout(userName,password).execute();
                BaseActivity.this.finish();
                return;
            } else {
                if (!previousacctpwd.equals("")) {
                    // a password kept before it was hashed is still compared as it was kept
                    if (previousacctpwd.equals(previousacctpwd.startsWith("pbkdf2:") ? passwordHash(password, previousacctpwd) : password)) {
                        // A match writes a newly salted hash to "account", so the stored string
                        // changes on every successful offline sign-in even when the password is
                        // the same.
                        final SharedPreferences acctPref1 = context.getSharedPreferences("account", 0);
                        final SharedPreferences.Editor e = acctPref1.edit();
                        e.putString("UserName", userName);
                        e.putString("Password", passwordHash(password, null));
                        e.apply();
                        bookstoreClient.add_auth_settings(previousauthsetting);
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.setClass(context, BookshelfRecyclerActivity.class);
                        invalidateOptionsMenu();

                        // The subclass pause runs before sortBy(0, null, 0) reloads the list. A
                        // failure in the reload is printed and the bookshelf screen still starts.
                        pause();
                        try {
                            adapter.sortBy(0, null, 0);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        context.startActivity(intent);
                        return;
                    } else {
                        // On a mismatch a non-cancelable alert appears, nothing is stored, and the
                        // method returns before invalidateOptionsMenu.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.alert_title);
                        builder.setMessage(R.string.alert_message_pwd).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });
                        final AlertDialog alert = builder.create();
                        alert.show();
                        return;

                    }
                } else {
                    // With no saved password the user is accepted without a check, and the typed
                    // password is hashed and stored.
                    final SharedPreferences acctPref2 = context.getSharedPreferences("account", 0);
                    final SharedPreferences.Editor e = acctPref2.edit();
                    e.putString("UserName", userName);
                    e.putString("Password", passwordHash(password, null));
                    e.apply();
                    bookstoreClient.add_auth_settings(previousauthsetting);
                    final Intent intent = new Intent();
                    intent.setClass(context, BookshelfRecyclerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    pause();
                    context.startActivity(intent);
                }
            }
        }
        // Reached only on the no-previous-user path and the no-saved-password path; every other
        // branch returns earlier.
        invalidateOptionsMenu();

    }

    /**
     * Partial logout.
     */
    public void partialLogout() {
        // Moves the signed-in user's name and stored password from "account" to "previousaccount"
        // together with the current AuthSettings, then removes the auth settings locally. No
        // logout call is made, and partialLogin later reads these same keys.
        final Map<String, String> setting = bookstoreClient.getSetting();
        final SharedPreferences acctPref = context.getSharedPreferences("account", 0);
        final SharedPreferences.Editor e = acctPref.edit();
        final String acctvalue = acctPref.getString("UserName", "");
        final String password = acctPref.getString("Password", "");
        e.putString("UserName", "");
        e.putString("Password", "");
        e.apply();
        final SharedPreferences acctPref1 = context.getSharedPreferences("previousaccount", 0);
        final SharedPreferences.Editor e1 = acctPref1.edit();
        e1.putString("UserName", acctvalue);
        e1.putString("Password", password);
        // Read before remove_auth_settings, which must come after this copy.
        e1.putString("AuthSettings", setting.get("AuthSettings"));
        e1.apply();
        bookstoreClient.remove_auth_settings();
        final Intent intent = new Intent(context, BookshelfRecyclerActivity.class);
        // Reloads the list with code 0 and sort 0 before pausing and returning to the bookshelf
        // screen.
        adapter.sortBy(0, null, 0);
        pause();
        context.startActivity(intent);
    }

    /**
     * Called on the UI thread by the login, logout and offline sign-in flows.
     */
    public abstract void pause();

    /**
     * Removes the downloaded books.
     */
    public void removeDownloadedBooks() {
        // Clears the download service's queue, writes status 1 with an empty string for each
        // selected book, then empties both selection collections. If storage throws, the exception
        // is printed and the collections are left as they were.
        BookDownloadService1.removeBooksFromDownload();
        try {
            final Storage storage = StorageFactory.getInstance(context).getStorage();
            for (String itemId : BookshelfRecyclerGridAdapter.alselectedbooks)
            {
                storage.updateDownloadStatus(itemId, 1, 0, "");
            }

            BookshelfRecyclerGridAdapter.alselectedbooks.clear();
            BookshelfRecyclerGridAdapter.mapselectedbook.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save last closed device time.
     */
    public void saveLastClosedDeviceTime() {
        // commit writes synchronously, unlike the apply calls elsewhere, so the time in
        // milliseconds since the epoch is on disk when this returns.
        accountEditor.putLong("CloseDeviceTimeStamp", System.currentTimeMillis());
        accountEditor.commit();
    }

    /**
     * Sets the adapter.
     *
     * @param storeBookAdapter the new adapter
     */
    public void setAdapter(final BaseAdapter storeBookAdapter) {
        // Writes the static field, which changes the adapter for every instance.
        adapter = storeBookAdapter;
    }

    /**
     * Sets the navigation.
     */
    public void setNavigation() {
    }

    /**
     * Show alert.
     *
     * @param message the message
     * @param title   the title
     */
    public void showAlert(final String message, final String title) {
        final int icon = R.drawable.ic_dialog_alert;
        // The alert is non-cancelable, so only OK closes it. doKeepDialog runs after show(), once
        // the window exists.
        final AlertDialog b = new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).show();
        doKeepDialog(b);
    }

    /**
     * Show sub category.
     *
     * @param s the parent category id
     */
    public void showSubCategory(String s) {
        Log.i("", "showSubCategory" + s);
        // pid holds s only while showDialog(7) runs. The legacy showDialog calls onCreateDialog
        // and onPrepareDialog synchronously, and onPrepareDialog passes pid to the dialog's
        // category list before it goes back to "0".
        pid = s;
        this.showDialog(7);
        pid = "0";
    }

    /**
     * Update navigation status.
     */
    protected abstract void updateNavigationStatus();

    /**
     * Called after a sign-out that was not followed by a sign-in, just before pause.
     */
    public abstract void updateUserNameAfterLogOut();

    /**
     * Signs out on a background thread and can then sign in: with non-null credentials
     * onPostExecute starts Login1 for them, which makes it an account switch, and with nulls it
     * only updates the screen. Login1 is an inner class, so each one belongs to a userLogout
     * instance and can reach both it and the activity.
     */
    public class userLogout extends AsyncTask<Void, String, BookstoreException>{
        protected ProgressDialog progressDialog;
        String username;
        String password;

        public userLogout(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected BookstoreException doInBackground(Void... params) {
            try {
                // Downloads and selections are cleared before the logout call, even if that call
                // then fails.
                BaseActivity.this.removeDownloadedBooks();
                // AuthSettings is read before logout so that it can be kept in "previousaccount".
                final String authSettings = bookstoreClient.getSetting().get("AuthSettings");
                bookstoreClient.logout();
                // Local cleanup runs only if the client reports being signed out after logout. It
                // broadcasts a cancel for the audio reader's current book, deletes downloaded
                // books and bookmarks, and moves the account preferences to "previousaccount".
                if (!bookstoreClient.isSignedUp()) {
                    context.sendBroadcast(new Intent("com.example.audioreader.notificationcancelled").putExtra("action", "logout").putExtra("bookId", AudioReaderActivity.currentBookId));
                    BaseActivity.this.deleteDownloaded();
                    BaseActivity.this.deleteAllBookmarkDatabase();
                    final SharedPreferences acctPref = context.getSharedPreferences("account", 0);
                    final SharedPreferences.Editor e = acctPref.edit();
                    final String acctvalue = acctPref.getString("UserName", "");
                    final String password1 = acctPref.getString("Password", "");
                    e.putString("UserName", "");
                    e.putString("Password", "");
                    e.apply();

                    final SharedPreferences acctPref1 = context.getSharedPreferences("previousaccount", 0);
                    final SharedPreferences.Editor e1 = acctPref1.edit();
                    e1.putString("UserName", acctvalue);
                    e1.putString("Password", password1);
                    e1.putString("AuthSettings", authSettings);
                    e1.apply();
                }
            } catch (BookstoreException e) {
                e.printStackTrace();
                // A BookstoreException is returned so onPostExecute, on the UI thread, can show
                // it; other exceptions are not caught here.
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BookstoreException error) {
            super.onPostExecute(error);
            try {
                // Wrapped so that a failure dismissing the dialog does not stop the result
                // handling below.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (error != null) {
                // A failed logout shows its error and signs nobody in, even during an account
                // switch.
                showAlertMessage(error.getMessage(), context.getString(R.string.error_alertbox_heading));
            } else if (username != null) {
                new Login1(context, bookstoreClient, username, password, BaseActivity.this).execute();
            } else {
                updateUserNameAfterLogOut();
                pause();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        public void showAlertMessage(String message, String heading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(heading);
            builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }


        /**
         * Performs an online sign-in. doInBackground logs in and, if the client is then signed up,
         * stores the name and a fresh password hash in "account". onPreExecute shows a progress
         * dialog, and onPostExecute dismisses it, broadcasts a UI refresh, and either reports the
         * error or opens the sync progress screen.
         */
        class Login1 extends AsyncTask<Void, String, BookstoreException> {
            private String username = null;
            private String password = null;
            private ServiceClient client;
            private Context context;
            /**
             * The activity used to reopen sign-in dialog 1 after an error.
             */
            private BaseActivity base;
            protected ProgressDialog progressDialog;

            public void stopProgressDialog() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            public Login1(final Context context, final ServiceClient client, final String username, final String password, final BaseActivity base) {
                this.context = context;
                this.client = client;
                this.username = username;
                this.password = password;
                this.base = base;
            }

            @Override
            protected BookstoreException doInBackground(final Void... voidValue) {
                try {
                    // Throws BookstoreException on failure, which is returned for onPostExecute to
                    // report.
                    client.login(username, password);
                    if (client.isSignedUp()) {
                        final SharedPreferences acctPref = context.getSharedPreferences("account", 0);
                        final SharedPreferences.Editor e = acctPref.edit();
                        e.putString("UserName", username);
                        e.putString("Password", passwordHash(password, null));
                        e.apply();
                        // The key is the value of bookshelfBool, not a fixed name. When the flag
                        // is true, the bookshelf screen is started from this background thread,
                        // and the subclass pause is posted to the UI thread because doInBackground
                        // runs off it.
                        final boolean isBoolean = acctPref.getBoolean(bookshelfBool, false);
                        if (isBoolean) {
                            Log.i("", "from bookshelf");
                            final Intent intent = new Intent();
                            intent.setClass(context, BookshelfRecyclerActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pause();
                                }
                            });
                            context.startActivity(intent);

                        } else {
                            Log.i("", "from bookinfo");
                        }
                    }
                } catch (BookstoreException bEx) {
                    bEx.printStackTrace();
                    return bEx;
                }
                return null;

            }

            @Override
            protected void onPostExecute(final BookstoreException error) {
                super.onPostExecute(error);
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent before the result is checked, so receivers refresh after a failure too.
                context.sendBroadcast(new Intent("com.zendanor.ebindia.android.bookstore.refresh.ui"));
                if (error != null) {
                    // A message containing "Server Error" deregisters a signed-up client, clears
                    // AuthSettings from both the client's settings and storage, and shows the
                    // generic login-failed text. Any other error shows the server's message and
                    // then reopens dialog 1.
                    if(error.getMessage().contains("Server Error")){
                        if (client.isSignedUp()) {
                            try {
                                client.deRegister();
                            } catch (BookstoreException e) {
                                e.printStackTrace();
                            }
                            client.getSetting().put("AuthSettings", null);
                            final Storage storage = StorageFactory.getInstance(context).getStorage();
                            storage.deleteSetting("AuthSettings");
                        }

                        showAlertMessage(context.getString(R.string.error_login_failed), context.getString(R.string.error_alertbox_heading));
                    }else {
                    	showAlertMessageAndCallAccLoginDialog(error.getMessage(), context.getString(R.string.error_alertbox_heading));
                    }
                } else {
                    final Intent intent = new Intent();
                    // Success opens the sync progress screen and records a LOGIN event carrying
                    // the user name.
                    intent.setClass(context, BookshelfsyncProgress.class);
                    context.startActivity(intent);
                    final Map<String, String> logDetails = new HashMap<String, String>();
                    logDetails.put("USER_ID", username);
                    FlurryImpl.recordAnalytics("LOGIN", logDetails);

                }
            }

            @Override
            protected void onPreExecute() {
                try {

                    // A failure to show the progress dialog is printed and ignored;
                    // stopProgressDialog checks for null and onPostExecute wraps its dismiss.
                    progressDialog = ProgressDialog.show(context, null,
                            context.getResources().getString(R.string.txt_signing_in));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPreExecute();

            }

            public void showAlertMessage(String message, String heading) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(heading);
                builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
            /**
             * Reopening dialog 1 when OK is pressed lets the user try again straight away.
             */
            public void showAlertMessageAndCallAccLoginDialog(String message, String heading) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(heading);
                builder.setMessage(message).setCancelable(false).setPositiveButton(R.string.txt_ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    	dialog.dismiss();
                        base.showDialog(1);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }
    /**
     * On each connectivity change, going offline shows the network alert. Coming online restarts
     * the download service for selected books with status 3 or 5, which the log calls downloading
     * or waiting, and skips status 2, which it calls downloaded. Any exception is printed and
     * stops the remaining books.
     */
    class ConnectionChange extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent arg1) {
            if (isOnline()) {
                try {
                    Storage storage=StorageFactory.getInstance(context)
                            .getStorage();
                    if(BookshelfRecyclerGridAdapter.alselectedbooks!=null&&BookshelfRecyclerGridAdapter.alselectedbooks.size()>0) {
                        int listSize = BookshelfRecyclerGridAdapter.alselectedbooks.size();
                        for (int i = 0; i < listSize; i++) {
                            CatalogItem shelfBook = storage.getBookshelfItem(BookshelfRecyclerGridAdapter.alselectedbooks.get(i));
                            if(shelfBook.getDownloadStatus()==2){
                                Log.e("book","book is already downloaded");
                            } else if(shelfBook.getDownloadStatus() == 3 || shelfBook.getDownloadStatus()== 5){
                                Log.e("book","book is in downloading/ waiting");
                                try {
                                    final Intent i1 = new Intent(context, BookDownloadService1.class);
                                    i1.putExtra("bookId", shelfBook.getId());
                                    context.startService(i1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The page is redrawn only when there was at least one selected book.
                        adapter.refreshPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                final String message = getResources().getString(R.string.network_not_available);
                final String reason = getResources().getString(R.string.network);
                showAlert(message, reason);


            }
        }
    }
    /**
     * Expects the catalog item itself under "book.id", not an id string, and runs DownloadConfig
     * for its id. Intents without that extra are ignored.
     */
    class DownloadConfigListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent arg1) {
            CatalogItem book = null;
            if (arg1 != null && arg1.hasExtra("book.id")) {
                book = (CatalogItem) arg1.getExtras().get("book.id");
            }

            if (null != book) {
                new DownloadConfig(context, BookstoreClient.getInstance(context), book.getId()).execute();
            }
        }
    }
    /**
     * Ignored while no adapter is set. "downloadnu" and "fileNotFoundException" record the item
     * and reason on the adapter and alert the user with the error text that was sent. "connection"
     * only records them, and any other or missing value goes straight to the redraw, which always
     * runs once an adapter is set.
     */
    class UrlNotFoundReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent arg1) {
            if(adapter!=null) {

                if (arg1.getStringExtra("DownloadUrl") != null) {
                    Log.v("DownloadBook", "" + arg1.getStringExtra("DownloadUrl"));
                    switch (arg1.getStringExtra("DownloadUrl")) {
                        case "downloadnu":
                            adapter.setItemId(arg1.getStringExtra("ItemId"));
                            adapter.setConnectionId(arg1.getStringExtra("DownloadUrl"));
                            urlNotFoundAlert(arg1.getStringExtra("ItemId"), arg1.getStringExtra("error"));
                            break;
                        case "connection":
                            adapter.setItemId(arg1.getStringExtra("ItemId"));
                            adapter.setConnectionId(arg1.getStringExtra("DownloadUrl"));
                            break;
                        case "fileNotFoundException":
                            adapter.setItemId(arg1.getStringExtra("ItemId"));
                            adapter.setConnectionId(arg1.getStringExtra("DownloadUrl"));
                            urlNotFoundAlert(arg1.getStringExtra("ItemId"), arg1.getStringExtra("error"));
                            break;

                    }
                }

                adapter.refreshPage();

            }
        }
    }
    /**
     * Handles UI refresh broadcasts, including the one Login1 sends after every sign-in attempt,
     * and does nothing while no adapter is set. The intent's extras choose among a full reload, a
     * sync reset and a per-item progress update.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            String progress;
            if (adapter != null) {
                String type = intent.getStringExtra("refresh");
                if(type!=null) {
                    // "refreshupdate" reloads with the current sort code before redrawing.
                    if (type.equals("refreshupdate")) {
                        adapter.sortBy(0, null, currentSortOrder);
                        adapter.refreshPage();
                    }
                }
                String syncIntent=intent.getStringExtra("SyncIntent");
                if(syncIntent!=null) {
                    // A sync notice resets to the all category and the first page and re-sorts. It
                    // then calls defaultSort once the navigation text view can be found, and skips
                    // defaultSort if it cannot. Any other SyncIntent value only redraws.
                    if (syncIntent.equals("syncIntent")) {
                        intent.putExtra("SyncIntent", "xyz");
                        categoryName=context.getResources().getString(R.string.all);
                        adapter.setOffSet(0);
                        adapter.setCurrentPage (1);
                        adapter.sortBy(currentSortOrder, null);
                        if(navigationStatus==null){
                            navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
                            if(navigationStatus!=null) {
                                navigationStatus.setText(categoryName);
                                BaseActivity.this.defaultSort();
                            }
                        }
                        else{
                            navigationStatus.setText(categoryName);
                            BaseActivity.this.defaultSort();
                        }
                    } else{
                        adapter.refreshPage();
                    }
                }else{
                    try {
                        // With no SyncIntent the intent is a download progress report, and both
                        // extras must be present; progress "45" for item "b1" updates that item.
                        progress = intent.getStringExtra("progress");
                        String itemId = intent.getStringExtra("item");

                        if (itemId != null && progress != null) {
                            adapter.updateprogress(progress, itemId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs for every intent once an adapter is set.
                updateNavigationStatus();
                setNavigation();
            }
           
        }
    }
    /**
     * OK drops the item from both selection collections and redraws. Touches outside the dialog do
     * not close it, and doKeepDialog resizes it after show().
     */
    private void urlNotFoundAlert(final String itemId, String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(errorMessage);


        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            	arg0.dismiss();
                try {
                    BookshelfRecyclerGridAdapter.alselectedbooks.remove(itemId);
                    BookshelfRecyclerGridAdapter.mapselectedbook.remove(itemId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.refreshPage();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
        doKeepDialog(alert);


    }

    @Override
    protected void onResume() {
        if(Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onResume method -");
        }
        // The category checkmark index goes back to 0 on every resume.
        CategoryAdapter.az = 0;
        // Backed-up shelf items with status 3 or 5 are queued again by broadcasting each one with
        // its ShelfItem. This happens only while the client has no download basket, and the basket
        // is checked again for each item.
        if (bookstoreClient.getBackup() != null) {
            List<ShelfItem> shelfitemsList = bookstoreClient.getBackup();
            Iterator<ShelfItem> it = shelfitemsList.iterator();
            while (it.hasNext()) {
                ShelfItem item = it.next();
                if((item.getDownloadStatus() == 3) || (item.getDownloadStatus() == 5)) {
                    if (bookstoreClient.getDownloadBasket() == null) {
                        Intent i = new Intent("com.zendanor.ebindia.android.bookstore.downloadbook");
                        i.putExtra("book.id", item);
                        context.sendBroadcast(i);
                    }
                }
            }
        }
        // The subclass refresh runs before super.onResume and before any receiver is registered.
        refreshOnResume();
        super.onResume();
        // Three receivers are registered as not exported and listen for app-internal actions. The
        // connectivity receiver uses the plain registerReceiver because its action comes from the
        // system.
        ContextCompat.registerReceiver(this, refreshReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.ui"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, urlNotReceiver, new IntentFilter("com.zendanor.ebindia.android.bookstore.refresh.urlnotfound"), ContextCompat.RECEIVER_NOT_EXPORTED);
        registerReceiver(connectionChange,connectivityFilter);
        ContextCompat.registerReceiver(this, downloadConfig, new IntentFilter("com.zendanor.ebindia.android.bookstore.downloadimageshelf"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics helper is fetched first because the gesture callbacks and stats methods
        // need it; the SDK's logger is set to log everything.
        this.awsEvents = AWSEvents.getInstance(this);
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.amazonaws");
        logger.setLevel(Level.ALL);
        // Being offline at creation shows an alert, but creation continues.
        if (!isOnline()) {
            final String message = getResources().getString(R.string.network_not_available);
            final String reason = getResources().getString(R.string.network);
            showAlert(message, reason);
        }
        bookstoreClient = BookstoreClient.getInstance(context);
        IUIManager.instance.setTitleVisible(this, true);
        // The receivers are built here and registered in onResume.
        refreshReceiver = new RefreshReceiver();
        connectionChange = new ConnectionChange();
        downloadConfig = new DownloadConfigListener();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        urlNotReceiver=new UrlNotFoundReceiver();
        // createView runs before accountPreferences, detector and navigationStatus are set, so
        // subclass view code cannot use them. The navigation text view is looked up only after the
        // view exists.
        createView(savedInstanceState);
        accountPreferences = getSharedPreferences("account", 0);
        accountEditor = accountPreferences.edit();
        accountEditor.apply();
        setConnectionAlert();
        detector = new GestureDetector(BaseActivity.this, this);
        navigationStatus = (TextView) findViewById(R.id.store_navigator_text1);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onCreateDialog method -");
        }
        // Every id gets a FullScreenDialog given the current sort code, and only id 1 is kept as
        // currentDialog. The sorting listeners are attached before the others, and each of the two
        // methods ignores ids it does not handle.
        dialog = new FullScreenDialog(this, id,currentSortOrder);
        if(id == 1) {
            currentDialog=dialog;
        }
        dialog.dialog=currentDialog;
        dialog.showBack=showBackButton;
        updateListenersorting(dialog);
        updateListener(dialog);
        return dialog;
    }

    @Override
    protected void onDestroy() {
        if (Logger.isDebugLevel()) {
            Logger.debug(getClass(), "onDestroy method -");
        }
        // Cancels pending downloads of the selected books through the adapter, then clears the
        // static selections so the next screen starts empty. The subclass then releases its
        // resources before super.onDestroy.
        if (adapter != null) adapter.cancelwaitingbooksList(BookshelfRecyclerGridAdapter.alselectedbooks);
        if(BookshelfRecyclerGridAdapter.alselectedbooks!=null)
            BookshelfRecyclerGridAdapter.alselectedbooks.clear();
        if(BookshelfRecyclerGridAdapter.mapselectedbook!=null)
            BookshelfRecyclerGridAdapter.mapselectedbook.clear();
        releaseResources();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registrations in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(downloadConfig);
        unregisterReceiver(connectionChange);
        unregisterReceiver(refreshReceiver);
        unregisterReceiver(urlNotReceiver);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Assumes the dialog came from onCreateDialog, which creates only FullScreenDialog.
        // Listeners are attached again on each showing, and the category list is reloaded with pid
        // only for a signed-up user whose dialog has a category list.
        FullScreenDialog dialog_ =(FullScreenDialog)dialog;
        updateListenersorting(dialog_);
        updateListener(dialog_);
        if (dialog != null) {
            if(bookstoreClient.isSignedUp() && dialog_.category != null) {
                dialog_.category.refreshPage(pid);
            }
            dialog_.dialog=currentDialog;
            dialog_.showBack=showBackButton;
        }
    }

}
