/*
 * Shows one article's title, journal name line, extra info as bold HTML and abstract in a WebView,
 * with a single button whose label follows the article's download status. onCreateView reads the
 * item from the arguments, then init fills the views and readArticle wires the button. A click
 * re-reads the item from SQLite and either opens the file in a reader, asks whether to cancel a
 * running or waiting download, or starts ArticleDownloadService. Three inner receivers, registered
 * in onStart and removed in onStop, take local broadcasts from the download flow and move the
 * button label on. The click handler, the cancel dialog and the receivers all share the shelfItem
 * field.
 */
package com.zendanor.ebindia.android.journal.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zendanor.client.android.bookstore.reader.activity.PDFTronMainActivity;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.zendanor.ebindia.android.journal.webservice.download.ArticleDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ArticleMetaInfoAbstractFragment extends Fragment
{
    WebView webView;
    TextView titleView, authorView, journalView;
    Button readFullButton;
    RelativeLayout mainLayout;
    /**
     * Opened in onCreateView on the private "pending_download_url" preferences; openArticle reads
     * the stored key and IV from it.
     */
    protected SharedPreferences sharedPrefs;

    /**
     * Stay null until openArticle finds a stored entry for an item. They then hold the last parsed
     * key and IV, which are passed to either reader as extras.
     */
    private String key_string, iv_string;
    /**
     * Held per instance and read from the arguments bundle set by createInstance. The click
     * handler and the cancel dialog replace or update this instance's item.
     */
    ShelfItem shelfItem;
    /**
     * All three receivers are built in onCreateView, so the null checks in onStart only skip
     * registration if no view has been created yet.
     */
    private RefreshArticleReceiver refreshReceiver;
    private UrlnotFoundReceiver urlnotReceiver;
    private Connectiochange connectionchange;

    public ArticleMetaInfoAbstractFragment()
    {
    }

    /**
     * Stores the item in the arguments bundle, so it is restored from saved state.
     */
    public static ArticleMetaInfoAbstractFragment createInstance(ShelfItem item)
    {
        ArticleMetaInfoAbstractFragment fragment = new ArticleMetaInfoAbstractFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("shelf_item", item);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Copies the dialog window's current attributes and sets width and height to wrap content, so
     * the dialog sizes itself to its content. showAlert calls it after show().
     */
    private static void doKeepDialog(Dialog dialog)
    {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Hands the item to the service through the static updateBookItem before the start request.
     * The service then gets only the id, under the "bookId" extra, and the start is posted to the
     * UI thread.
     */
    private void downloadArticle(final ShelfItem item)
    {
        ArticleDownloadService.updateBookItem(item);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent downloadservice = new Intent(getActivity(), ArticleDownloadService.class);
                downloadservice.putExtra("bookId", item.getId());
                getActivity().startService(downloadservice);

            }
        });
    }

    /**
     * Must run after shelfItem has been set from the arguments, because every view is filled from
     * it.
     */
    private void init(View view)
    {
        titleView = (TextView) view.findViewById(R.id.tv_article_title);
        authorView = (TextView) view.findViewById(R.id.tv_article_author);
        journalView = (TextView) view.findViewById(R.id.tv_article_j_v_name);

        readFullButton = (Button) view.findViewById(R.id.btn_read_full_article);
        webView = (WebView) view.findViewById(R.id.webview_article);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainrlt);
        titleView.setText(shelfItem.getName());

        SqliteStorageImpl sqliteStorage = new SqliteStorageImpl(getActivity());
        // Looks up the journal, volume and issue rows for this article id; a null result hides the
        // journal line.
        ArrayList<ShelfItem> journalvolumeissue = sqliteStorage.getJournalVolumeIssuename(shelfItem.getId());

        if (journalvolumeissue != null)
        {
            journalView.setVisibility(View.VISIBLE);
            // Reads entries 0, 1 and 2, so the list is expected to hold at least three rows. For
            // example, names A, B and C give the text "A, B, C".
            journalView.setText(journalvolumeissue.get(0).getName() + ", " + journalvolumeissue.get(1).getName() + ", " + journalvolumeissue.get(2).getName());
        } else
        {
            journalView.setVisibility(View.GONE);
        }


        // The button appears only when the subscribed value is exactly "1"; any other value hides
        // it.
        if (shelfItem.getSubscribed().equals("1"))
        {
            readFullButton.setVisibility(View.VISIBLE);
            // Status 2 shows the read-full label, 3 downloading, 5 waiting, and any other value
            // the download label. The click handler in readArticle branches on the same codes.
            if (shelfItem.getDownloadStatus() == 2)
            {
                readFullButton.setText(R.string.article_readfull);
            } else if (shelfItem.getDownloadStatus() == 3)
            {
                readFullButton.setText(R.string.downloading);
            } else if (shelfItem.getDownloadStatus() == 5)
            {
                readFullButton.setText(R.string.waiting);
            } else
            {
                readFullButton.setText(R.string.article_download);
            }
        } else
        {
            readFullButton.setVisibility(View.GONE);
        }

        Map<String, String> extraInfo = shelfItem.getExtraInfos();
        String author = "";
        // Each entry becomes "<b>key , </b> value<br>" in the map's iteration order. For example,
        // key "Author" and value "X" add "<b>Author , </b> X<br>".
        for (String key : extraInfo.keySet())
        {
            String value = extraInfo.get(key);
            String stringtodiplsay = "<b>" + key + " , </b> " + value + "<br>";
            author = author + stringtodiplsay;
        }

        // An empty extra-info map leaves the string empty, so the author view is hidden rather
        // than shown blank.
        if (author.equals(""))
        {
            authorView.setVisibility(View.GONE);
        } else
        {
            authorView.setText(Html.fromHtml(author));
            authorView.setVisibility(View.VISIBLE);
        }

        // Only the first meta info whose key mentions "abstract" is shown
        String extrastring = "";
        Map<String, String> extraMetaInforMap = shelfItem.getExtraMetaInfos();
        for (String key : extraMetaInforMap.keySet())
        {
            String value = extraMetaInforMap.get(key);

            // The match ignores case, so keys such as "Abstract" or "ABSTRACT_TEXT" both qualify.
            if (key.toLowerCase().contains("abstract"))
            {
                String stringtodiplsay = "<b>" + key + "  </b> <br>" + value + "<br>";
                extrastring = extrastring + stringtodiplsay;
                break;
            }
        }

        Log.e("Extrastring", "Extrastring " + extrastring);

        // Uses an empty base URL. When no key matched, the WebView loads an empty document.
        webView.loadDataWithBaseURL("", extrastring, "text/html", "UTF-8", "");

    }

    /**
     * Reads the decryption key and IV, then opens PDFs in PDFTronMainActivity and EPUBs in
     * ReaderActivity. Any other format only shows a toast.
     */
    private void openArticle(ShelfItem item)
    {
        // Stored value holds "<url>@<key>@<iv>"
        if (sharedPrefs.contains(item.getId() + "_" + item.getFormat()))
        {
            String keyIVurl = sharedPrefs.getString(item.getId() + "_" + item.getFormat(), "");
            key_string = keyIVurl.split("@")[1];
            iv_string = keyIVurl.split("@")[2];
        }

        Storage storage = StorageFactory.getInstance(getActivity()).getStorage();
        // Sets book type 8 on the passed item. The PDF branch sets it again on the copy read from
        // storage, because that copy is the one used for the intent.
        item.setBookType(8);
        if (item.isPDF())
        {
            System.out.println("Inside On Post Execute  PDF Block");
            // Re-reads the item from storage to get its downloaded file location and encryption
            // key.
            ShelfItem bookshelfItem = storage.getBookshelfItem(item.getId());
            bookshelfItem.setBookType(8);
            Uri bookPath = Uri.fromFile(new File(bookshelfItem
                    .getDownloadedFileLocation()));

            // Builds an ACTION_VIEW intent with the file Uri, but setClass then points it at
            // PDFTronMainActivity explicitly. The id, name, path, IV, encryption key and key
            // travel as extras.
            Intent bookViewIntent = new Intent(Intent.ACTION_VIEW,
                    bookPath);

            Bundle extras = new Bundle();
            bookViewIntent.setClass(getActivity(),
                    PDFTronMainActivity.class);
            bookViewIntent.putExtras(extras);
            bookViewIntent.putExtra("ReaderConstants.BOOK_ID",
                    bookshelfItem.getId());
            bookViewIntent.putExtra("book-name",
                    bookshelfItem.getName());
            bookViewIntent.putExtra("filepathbsa",
                    bookshelfItem.getDownloadedFileLocation());

            bookViewIntent.putExtra("iv_string",
                    iv_string);
            bookViewIntent.putExtra("BK_string",
                    bookshelfItem.getEncKey());
            bookViewIntent.putExtra("key_string",
                    key_string);

            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book),
                    Toast.LENGTH_LONG).show();

            getActivity().startActivity(bookViewIntent);
        } else if (item.isEPUB())
        {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.opening_book),
                    Toast.LENGTH_LONG).show();
            Intent readerIntent = new Intent();
            readerIntent.setClass(getActivity(),
                    ReaderActivity.class);
            // REORDER_TO_FRONT brings an existing ReaderActivity forward instead of stacking a new
            // one. The item itself goes in under two extra names, next to its id.
            readerIntent
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            readerIntent.putExtra(
                    "com.zendanor.ebindia.android.bookstore.reader.shelf", item);
            readerIntent.putExtra(
                    "app.bookid",
                    item.getId());
            readerIntent
                    .putExtra(
                            "app.mybookshelfitem",
                            item);
            readerIntent.putExtra(
                    "iv_string",
                    iv_string);
            readerIntent.putExtra(
                    "key_string",
                    key_string);
            readerIntent.putExtra(
                    "BK_string",
                    item.getEncKey());
            getActivity().startActivity(readerIntent);
        } else
        {
            Toast.makeText(
                    getActivity(),
                    getActivity().getResources().getString(
                            R.string.file_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only installs the listener. On each click it reads a fresh copy of the item from SQLite, so
     * the branch follows the status the download service last stored rather than the copy in the
     * arguments.
     */
    private void readArticle()
    {
        readFullButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final ShelfItem item = new SqliteStorageImpl(getActivity()).getBookshelfItem(shelfItem.getId());
                        if (item.getDownloadStatus() == 2)
                        {
                            // Replaces the field so later receiver id checks and the cancel dialog
                            // work on the current copy.
                            shelfItem = item;
                            openArticle(item);
                        } else if ((item.getDownloadStatus() == 3) || (item.getDownloadStatus() == 5))
                        {
                            cancelwaitingbooks(item);
                        } else
                        {

                            // Reads the static online flag. When offline, a snackbar is shown and
                            // nothing changes, so the status stays as it was.
                            if (!ConnectionCheck.isOnline)
                            {
                                ConnectionCheck.customSnackbar(mainLayout, null, 1);
                            } else
                            {
                                shelfItem = item;
                                // Shows the waiting label before the service start is posted,
                                // matching status 5 in init.
                                readFullButton.setText(R.string.waiting);
                                downloadArticle(item);
                            }
                        }
                    }
                });
    }

    /**
     * Alert for a download whose URL was not found. Its OK button puts the download label back,
     * and the try/catch keeps a failing setText from escaping the click callback.
     */
    private void urlnotfoundalert()
    {

        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(R.string.alert_title);
        alertbox.setMessage(R.string.alert_no_url);

        alertbox.setPositiveButton(
                com.zendanor.client.android.bookstore.reader.R.string.ok, new DialogInterface.OnClickListener()
                {


                    @Override
                    public void onClick(DialogInterface arg0, int arg1)
                    {
                        arg0.dismiss();
                        try
                        {
                            readFullButton.setText(R.string.article_download);
                            Log.e("abstractfragment", " urlnotfoundalert btn update in url not found");

                        } catch (Exception e)
                        {
                            Log.e("abstractfragment", "urlnotfoundalert exception while updating the btn UI");
                        }

                    }
                });

        final Dialog alertDialog = (Dialog) alertbox.create();
        alertDialog.show();
        // Called after show(), so touching outside the dialog does not close it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Asks the user to confirm stopping the given item's download. The dialog cannot be cancelled,
     * so only its two buttons close it.
     */
    public void cancelwaitingbooks(final ShelfItem shelfitem)
    {
        String message = "";

        // The message is a prefix, the item name in single quotes with HTML markup removed through
        // Html.fromHtml, and a suffix.
        message = getActivity().getString(
                R.string.article_stop_dwn_conf_msg_pre)
                + " '"
                + Html.fromHtml(shelfitem.getName())
                + "' "
                + getActivity().getString(
                R.string.article_stop_dwn_conf_msg_suf);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

        builder.setTitle(getActivity().getResources().getString(com.zendanor.client.android.bookstore.reader.R.string.alert));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(com.zendanor.client.android.bookstore.reader.R.string.txt_ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int id)
                            {
                                // The storage and label change only when the service reports a
                                // cancel; when it returns false, the step only logs.
                                if (ArticleDownloadService.cancelDownloading(shelfitem.getId()))
                                {
                                    // Stores status 7 with 0 and null, and mirrors 7 on the
                                    // shelfItem so that init shows the download label again.
                                    StorageFactory.getInstance(getActivity()).
                                            getStorage().updateDownloadStatus(shelfitem.getId(),
                                            7, 0, null);

                                    readFullButton.setText(R.string.article_download);
                                    shelfItem.setDownloadStatus(7);
                                } else
                                {
                                    Log.e("canceldownloading", "no boosk to download");

                                }
                            }
                        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener()
                {

                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });


        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The order matters: the receivers and preferences are created first, and shelfItem is read
     * from the arguments before init and readArticle, since both use it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.article_meta_info_abstract, container, false);

        refreshReceiver = new RefreshArticleReceiver();
        urlnotReceiver = new UrlnotFoundReceiver();
        connectionchange = new Connectiochange();

        sharedPrefs = getActivity()
                .getSharedPreferences(
                        "pending_download_url",
                        Context.MODE_PRIVATE);

        Log.e("Fragement", "onCreateView ");
        shelfItem = (ShelfItem) getArguments().getSerializable("shelf_item");
        init(view);
        readArticle();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        Log.e("onDestroyView", " onDestroyView on summary fragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.e("Fragement", "onPause ");

    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.e("Fragement", "onResume ");
    }


    /**
     * Registers the three receivers with LocalBroadcastManager for "article_downloading",
     * "article_urlnot_found" and "article_no_connection". Any exception is printed and does not
     * stop onStart.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Log.e("Fragement", "onStart ");
        try
        {
            if (refreshReceiver != null)
            {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("article_downloading"));
            }
            if (urlnotReceiver != null)
            {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(urlnotReceiver, new IntentFilter("article_urlnot_found"));
            }

            if (connectionchange != null)
            {
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(connectionchange, new IntentFilter("article_no_connection"));
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Removes the same three receivers, so broadcasts reach this fragment only while it is
     * started.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        Log.e("Fragement", "onStop ");
        try
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(urlnotReceiver);

            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(connectionchange);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Shows a non-cancelable alert with one OK button that dismisses it. doKeepDialog then makes
     * the window wrap its content.
     */
    public void showAlert(String message, String title)
    {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getActivity())
                .setIcon(
                        com.zendanor.client.android.bookstore.reader.R.drawable.ic_dialog_alert)
                .setTitle(title)
                .setMessage(
                        message)
                .setPositiveButton(
                        com.zendanor.client.android.bookstore.reader.R.string.txt_ok,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).show();
        doKeepDialog(alertDialog);
    }

    /**
     * Handles the "article_urlnot_found" broadcast, matching it to this article by the "ItemId"
     * extra.
     */
    class UrlnotFoundReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e("AbrstractFrgament","UrlnotFoundReceiver");
            if (intent.getAction().equals("article_urlnot_found"))
            {
                // only this article's download concerns its button
                if (!shelfItem.getId().equals(intent.getStringExtra("ItemId"))) return;

                try
                {
                    readFullButton.setText(R.string.article_download);
                    Log.e("abstractfragment", "UrlnotFoundReceiver btn update in url not found");

                } catch (Exception e)
                {
                    Log.e("abstractfragment", " UrlnotFoundReceiver exception while updating the btn UI");
                }

                // When a "canceltask" extra is present, the label is reset without an alert;
                // otherwise the user also gets the URL-not-found dialog.
                if (intent.getStringExtra("canceltask") == null)
                {
                    urlnotfoundalert();
                }

            }
        }
    }

    /**
     * Matches the broadcast to this article through the "bookId" extra. It then either just shows
     * the downloading label or tracks a progress string.
     */
    class RefreshArticleReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!shelfItem.getId().equals(intent.getStringExtra("bookId"))) return;
            // A "refresh" extra equal to "refreshUI" only switches the label to downloading, and
            // the progress branch is skipped.
            if (intent.getStringExtra("refresh") != null && intent.getStringExtra("refresh").equals("refreshUI"))
            {
                Log.e("abstractfragment", "refresh ");

                try
                {
                    readFullButton.setText(R.string.downloading);

                } catch (Exception e)
                {
                    Log.e("abstractfragment", "exception while updating the btn UI");
                }

            } else if (intent.getAction().equals("article_downloading"))
            {
                try
                {
                    String progress = intent.getStringExtra("progress");
                    Log.e("abstractfragment", "refresh ");

                    try
                    {

                        readFullButton.setText(R.string.downloading);
                        Log.e("abstractfragment", "refresh progress " + progress);
                        // The label stays on downloading until progress is exactly "100", which
                        // switches it to read-full. A missing progress extra throws inside the
                        // inner try and leaves the downloading label.
                        if (progress.equals("100"))
                        {
                            readFullButton.setText(R.string.article_readfull);

                        }
                    } catch (Exception e)
                    {
                        Log.e("abstractfragment", "exception while updating the btn UI");
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Handles "article_no_connection" without checking any item id, so each started instance
     * reacts to it.
     */
    class Connectiochange extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Shows the snackbar only when none exists or the current one is not visible, so
            // repeated broadcasts do not stack snackbars.
            if (ConnectionCheck.snackbar == null || !ConnectionCheck.snackbar.isShown())
            {
                ConnectionCheck.customSnackbar(mainLayout, null, 1);
            }

            try
            {
                readFullButton.setText(R.string.article_download);
                Log.e("abstractfragment", " Connectiochange btn update in url not found");

            } catch (Exception e)
            {
                Log.e("abstractfragment", " Connectiochange exception while updating the btn UI");
            }
        }
    }

}
