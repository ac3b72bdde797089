/*
 * Binds a list of issues passed in by the caller into cards that show each issue's name and cover.
 * Tapping a cover opens the article listing for that issue, but only if the static connectionCheck
 * in IPCIssuesListingActivity reports the device online or local storage already holds articles
 * for the issue. Otherwise a ConnectionCheck snackbar is shown on the card, unless one is already
 * showing.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;
import com.zendanor.ebindia.android.journal.activity.IPCIssuesListingActivity;
import com.zendanor.ebindia.android.journal.util.ConnectionCheck;
import com.squareup.picasso.Picasso;

import java.util.List;

public class IssueListingAdapter extends RecyclerView.Adapter<IssueListingAdapter.IssueListingViewHolder> {

    private Context mContext;
    /**
     * The caller's list object is kept itself; getItemCount and binding read it directly.
     */
    private List<ShelfItem> ipcIssues;
    private String mJournalId;
    public IssueListingAdapter(Context mContext, List<ShelfItem> ipcIssues,String journalId) {
        this.mContext = mContext;
        this.ipcIssues = ipcIssues;
        this.mJournalId =journalId;
    }



    @Override
    public int getItemCount() {
        return ipcIssues.size();
    }

    @Override
    @NonNull
    public IssueListingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_issue, viewGroup, false);
        return new IssueListingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IssueListingViewHolder holder, final int position) {
        final  ShelfItem issue = ipcIssues.get(position);
        holder.coverImage.setTag(issue.getId());

        // Only the name is used as the title here. A null name clears the text.
        String title = issue.getName();

        if (title != null) {
            holder.titleView.setText(Html.fromHtml(title));
        } else {
            holder.titleView.setText(null);
        }

        // With no download URL the fallback cover is set directly, without Picasso. Otherwise
        // anim_01 shows while the image loads and no_book_cover shows if it fails.
        if (issue.getMediumImageDownloadURL() != null) {
            Picasso.get().load(issue.getMediumImageDownloadURL())
                .placeholder(R.drawable.anim_01)
                .error(R.drawable.no_book_cover)
                .into(holder.coverImage);
        }else {
            holder.coverImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.no_book_cover));
        }
        holder.coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Storage is opened and queried on each tap, so the article check reflects what is
                // stored at that moment.
                SqliteStorageImpl storage = new SqliteStorageImpl(mContext);
                List<ShelfItem>articles = storage.getArticlesBasedOnIssueId(issue.getId(),mContext);
                // Either condition is enough. For example, when offline with three stored articles
                // for the issue, the listing still opens; when offline with none, the snackbar
                // branch runs.
                if( IPCIssuesListingActivity.connectionCheck.isOnline() || articles.size() > 0 ) {
                    Intent intent = new Intent(mContext, IPCArticleListingActivity.class);
                intent.putExtra("JOURNAL_ID", mJournalId);
                intent.putExtra("issueId", issue.getId());
                intent.putExtra("IssueName", issue.getName());
                mContext.startActivity(intent);
                } else {
                    Snackbar snackbar = ConnectionCheck.snackbar;
                    // ConnectionCheck.snackbar is static, so this check keeps a second snackbar
                    // from being raised while one is still showing.
                    if (snackbar == null || !snackbar.isShown()) {
                        // The card's root layout is the anchor for the snackbar.
                        ConnectionCheck.customSnackbar(holder.mainLayout,null, 1);
                    }
                }
            }
        });
    }
    class IssueListingViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;
        RelativeLayout mainLayout;

        private IssueListingViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imvCoverArt);
            titleView = (TextView) itemView.findViewById(R.id.tvIssueTitle);
            // mainrlt is kept only to anchor the offline snackbar.
            mainLayout=itemView.findViewById(R.id.mainrlt);
        }
    }


}
