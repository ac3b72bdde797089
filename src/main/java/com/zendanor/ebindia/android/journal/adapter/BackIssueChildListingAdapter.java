/*
 * Lists one journal's back issues for a single year as cards with a cover and a title. The
 * constructor stores the journal id and year, opens SqliteStorageImpl and loads the items once by
 * calling getBackIssuesListWithYear with the "BACK ISSUE" type; nothing in the adapter reloads
 * them later. Binding picks a title and a cover source for each item. Tapping a cover opens
 * IPCArticleListingActivity with the journal id, issue id and issue name.
 */
package com.zendanor.ebindia.android.journal.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bsa.dao.impl.SqliteStorageImpl;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.activity.IPCArticleListingActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BackIssueChildListingAdapter extends RecyclerView.Adapter<BackIssueChildListingAdapter.BackVolumeChildViewHolder> {

    private Context mContext;
    private ServiceClient client;
    /**
     * Filled once by fetchData in the constructor; getItemCount reads its size directly.
     */
    public List<ShelfItem> items;
    SqliteStorageImpl storage;
    private String journalId;
    String year;
    public BackIssueChildListingAdapter(Context mContext, ServiceClient client, String journalId, String year) {
        this.mContext = mContext;
        this.client = client;
        this.journalId= journalId;
        this.year=year;
        storage=new SqliteStorageImpl(mContext, mContext.getContentResolver());
        // Runs in the constructor, so the list is in place before RecyclerView first asks for the
        // item count.
        fetchData();

    }
    private void fetchData(){
        items= new ArrayList<>();
        // The empty list created above is replaced at once by the storage result, which becomes
        // the adapter's data.
        items=storage.getBackIssuesListWithYear(journalId,"BACK ISSUE",year);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BackVolumeChildViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_issue, viewGroup, false);
        return new BackVolumeChildViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BackVolumeChildViewHolder holder, int position) {
        final ShelfItem item = items.get(position);
        // The cover view is tagged with the item's id.
        holder.coverImage.setTag(item.getId());

        String title = item.getShortTitle();

        // The short title is preferred, with the name as fallback. If both are null, the title
        // is cleared.
        if (title == null) {
            title = item.getName();
        }

        if (title != null) {
            holder.titleView.setText(Html.fromHtml(title));
        } else {
            holder.titleView.setText("");
        }

        // A medium image URI is preferred, with the download URL as fallback. Both loads show
        // no_book_cover while loading and on error.
        if (item.getMediumImageURI() != null) {
            Picasso.get().load(item.getMediumImageURI())
                    .placeholder(R.drawable.no_book_cover)
                    .error(R.drawable.no_book_cover)
                    .into(holder.coverImage);
        }else {
            Picasso.get().load(item.getMediumImageDownloadURL())
                    .placeholder(R.drawable.no_book_cover)
                    .error(R.drawable.no_book_cover)
                    .into(holder.coverImage);
        }

        // The listener is set again on every bind, so a recycled holder opens the item it now
        // shows rather than an earlier one.
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, IPCArticleListingActivity.class);
                intent.putExtra("JOURNAL_ID", journalId);
                intent.putExtra("issueId",  item.getId());
                intent.putExtra("IssueName",  item.getName());
                mContext.startActivity(intent);
            }
        });
    }
    class BackVolumeChildViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleView;
        public BackVolumeChildViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imvCoverArt);
            titleView = (TextView) itemView.findViewById(R.id.tvIssueTitle);
        }
    }
}
