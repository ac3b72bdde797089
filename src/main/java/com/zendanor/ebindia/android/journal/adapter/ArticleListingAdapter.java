/*
 * Lists the stored articles of one issue with a status line each, and opens the article's page on
 * a tap. refreshPage reads the articles again from SQLite and syncs the static alselectedbooks
 * list: items in status 3 or 5 are added, others are removed together with their percent.
 * updateProgress keeps per-article percent strings and shows them while an item is queued; at
 * "100", or when a download ends without a file, the page is read from storage again. An empty
 * result makes the hosting activity update its UI.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;
import com.zendanor.ebindia.android.journal.activity.IPCArticleMetaInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The articles of an issue, as stored, each with its download state: download, waiting, downloading with its percent,
 * or read; a tap opens the article's page (abstract, download, reading). Articles waiting or downloading are kept in alselectedbooks, which the listing cancels
 * when the connection is lost. With no article the listing shows its message instead of the list.
 */
public class ArticleListingAdapter extends RecyclerView.Adapter<ArticleListingAdapter.ArticleListingViewHolder> {

    /**
     * Static, so it is shared by every adapter instance and outlives this listing.
     */
    public static List<String> alselectedbooks = new ArrayList<>();
    public static Map<String, ShelfItem> mapselectedbook = new HashMap<>();
    private final Context mContext;
    private final String issueId;
    private final IPCArticleListingActivity listingActivity;
    /**
     * Article id to its latest percent string. It lives in this instance only, so a new adapter
     * starts with no percents.
     */
    private final Map<String, String> progress = new HashMap<>();
    private List<ShelfItem> items = new ArrayList<>();

    public ArticleListingAdapter(Context context, ServiceClient client, String issueId, Activity activity, String journalId,
                                 IPCArticleListingActivity listingActivity) {
        this.mContext = context;
        this.issueId = issueId;
        this.listingActivity = listingActivity;
        // Loads the articles at once, so the list is filled before the first layout.
        refreshPage();
    }

    /** Reads the issue's articles and their states again. */
    public void refreshPage() {
        items = new SqliteStorageImpl(mContext).getArticlesBasedOnIssueId(issueId, mContext);
        for (ShelfItem item : items) {
            // Status 3 (downloading) and 5 (waiting) count as queued.
            boolean queued = item.getDownloadStatus() == 3 || item.getDownloadStatus() == 5;
            // The contains check keeps each id in the list only once across repeated refreshes.
            if (queued && !alselectedbooks.contains(item.getId())) {
                alselectedbooks.add(item.getId());
            } else if (!queued) {
                alselectedbooks.remove(item.getId());
                progress.remove(item.getId());
            }
        }
        // Runs on every refresh that finds no articles, not only the first one.
        if (items.isEmpty()) {
            listingActivity.updateUI();
        }
        notifyDataSetChanged();
    }

    /** A download's percent ("0" to "100"); at "100" the article is read from storage again. */
    public void updateProgress(String progress, String bookId) {
        this.progress.put(bookId, progress);
        // Only the exact string "100" triggers a reread: "42" only redraws, and "100.0" also only
        // redraws.
        if ("100".equals(progress)) {
            refreshPage();
        } else {
            notifyDataSetChanged();
        }
    }

    /** The article's download ended without the file: its stored state is shown again. */
    public void urlnotfound(String itemId) {
        // Rereads the whole issue, not just this item, so the article shows its stored state
        // again.
        refreshPage();
    }

    public CatalogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ArticleListingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArticleListingViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_article, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleListingViewHolder holder, int position) {
        final ShelfItem item = items.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the article id and a metatype of 1.
                mContext.startActivity(new Intent(mContext, IPCArticleMetaInfoActivity.class).putExtra("articleid", item.getId()).putExtra("metatype", 1));
            }
        });
        // Titles may hold HTML markup, which fromHtml turns into styled text.
        holder.titleView.setText(Html.fromHtml(item.getName()));
        String percent = progress.get(item.getId());
        // The checks run in this order: read wins, then a known percent for a queued item, then
        // the plain state. For example, status 5 with percent "30" shows "downloading 30%", not
        // "waiting".
        if (item.getDownloadStatus() == 2) {
            holder.statusView.setText(R.string.article_readfull);
        } else if (percent != null && (item.getDownloadStatus() == 3 || item.getDownloadStatus() == 5)) {
            holder.statusView.setText(mContext.getString(R.string.downloading) + " " + percent + "%");
        } else if (item.getDownloadStatus() == 3) {
            holder.statusView.setText(R.string.downloading);
        } else if (item.getDownloadStatus() == 5) {
            holder.statusView.setText(R.string.waiting);
        } else {
            // Any status other than 2, 3 and 5 (for example 0) offers the download.
            holder.statusView.setText(R.string.article_download);
        }
    }

    public static class ArticleListingViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView statusView;

        ArticleListingViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_article_title);
            statusView = itemView.findViewById(R.id.tv_article_status);
        }
    }
}
