/*
 * Shows the title, published date, description and cover of the journal whose id comes in the
 * launching intent. onCreate binds the views and asks local storage whether that journal is saved.
 * If it is, the views are filled from the stored shelf item. If not, getJournalInfo sends an
 * asynchronous request, and parseJournalInfoResponse fills the views from the first journal in the
 * reply. Both paths size the cover with setImageHeight before Picasso loads it, and a failed call,
 * a missing body or an empty journal list hides the scroll view and shows the error view.
 */
package com.zendanor.ebindia.android.journal.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.StorageFactory;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.ebindia.android.journal.R;
import com.zendanor.ebindia.android.journal.apiManager.IPCAPIClient;
import com.zendanor.ebindia.android.journal.apiManager.IPCJournalAPIInterface;
import com.zendanor.ebindia.android.journal.model.journal.IPCJournalResponse;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IPCJournalInfoActivity extends AppCompatActivity implements View.OnClickListener
{
    // Constants
    public static final String TAG = "IPCJournalInfoActivity";


    // Fields
    private Context mContext = IPCJournalInfoActivity.this;
    private ScrollView svJournalInfo;
    private TextView tvJournalTitle, tvJournalDate, tvJournalDescription;
    private ImageView imvJournalCoverArt, imvClose;
    /**
     * Shown in place of svJournalInfo whenever the info cannot be loaded or the reply holds no
     * journal.
     */
    private View journalInfoError;


    private String mJournalId, mUserId;
    IPCJournalAPIInterface journalApi;
    private Storage storage;
    ShelfItem bookshelfItem;
    /**
     * Stays false when there is no intent, so onCreate then falls through to the network request.
     */
    boolean journalSaved=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_journal_info);
        // Must run before either fill path below, because both write straight into the bound
        // views.
        initViews();

        storage = StorageFactory.getInstance(this).getStorage();

        journalApi = IPCAPIClient.getClient(mContext).create(IPCJournalAPIInterface.class);


        // getIntent Extras
        if (getIntent() != null)
        {
            // No default is applied when an extra is missing; the value is handed on to storage
            // and to the request map as it is.
            mJournalId = getIntent().getStringExtra("JOURNAL_ID");
            mUserId = getIntent().getStringExtra("uid");
            // Storage was already fetched above, so this second fetch only happens when that first
            // call gave null.
            if(storage==null) {
                storage = StorageFactory.getInstance(this).getStorage();
            }
            // This lookup decides between the stored copy and the network request.
            journalSaved= storage.isJournalBookSaved(mJournalId);
        }

        if(journalSaved){
            bookshelfItem=  storage.getBookshelfItem(mJournalId);
            tvJournalDescription.setText(bookshelfItem.getDescription());
            tvJournalTitle.setText(bookshelfItem.getShortTitle());
            tvJournalDate.setText(bookshelfItem.getPublishedDate());

            // For setting cover Image High Dynamically
            setImageHeight();

            Picasso.get().load(bookshelfItem.getMediumImageDownloadURL()).placeholder(R.drawable.anim_01).into(imvJournalCoverArt);
        }else {
            getJournalInfo();
        }



    }

    private void getJournalInfo(){
        Map<String, String> params = new HashMap<>();
        // The device's ANDROID_ID is sent with the request as deviceId.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("deviceId", deviceId);
        params.put("pageCode", "journal");
        params.put("journalId", mJournalId);
        // Paging values go as strings because the request takes a map of string query values.
        params.put("offset", "0");
        params.put("limit", "5");
        params.put("uid", mUserId);

        Call<IPCJournalResponse> call = journalApi.getJournalInfo(params);
        // Retrofit runs the call in the background and delivers these callbacks on the main
        // thread, so the views can be changed directly in them.
        call.enqueue(new Callback<IPCJournalResponse>() {
            @Override
            public void onResponse(Call<IPCJournalResponse> call, Response<IPCJournalResponse> response) {
                IPCJournalResponse apiResponse = response.body();
                // an error answer (no body) shows the error view as a failure does
                if (apiResponse == null) {
                    onFailure(call, new retrofit2.HttpException(response));
                    return;
                }
                parseJournalInfoResponse(apiResponse);
                // The errorCode toast is shown after parsing even when parsing took the empty-list
                // branch and showed the error view.
                Toast.makeText(mContext, apiResponse.errorCode, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(Call<IPCJournalResponse> call, Throwable t) {
                svJournalInfo.setVisibility(View.GONE);
                journalInfoError.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews()
    {
        svJournalInfo = (ScrollView)findViewById(R.id.sv_journal_info);
        imvJournalCoverArt = (ImageView)findViewById(R.id.imv_journal_cover_art);
        tvJournalTitle = (TextView)findViewById(R.id.tv_journal_title) ;
        tvJournalDate = (TextView)findViewById(R.id.tv_journal_date) ;
        tvJournalDescription = (TextView)findViewById(R.id.tv_journal_desc) ;
        journalInfoError = findViewById(R.id.errorView) ;
        imvClose = (ImageView) findViewById(R.id.imv_close);

        // Button Listener
        imvClose.setOnClickListener(this);
    }

    /**
     * Fills the views from the first journal in the reply. An empty journal list switches to the
     * error view instead and leaves the views untouched.
     */
    private void parseJournalInfoResponse(IPCJournalResponse journalInfoResponse)
    {
        if (journalInfoResponse.getIpcJournals().getJournal().isEmpty()) {
            svJournalInfo.setVisibility(View.GONE);
            journalInfoError.setVisibility(View.VISIBLE);
            return;
        }
        // Only element 0 is read; any further journals in the reply are ignored.
        String journalTitle = journalInfoResponse.getIpcJournals().getJournal().get(0).getBookname();
        String journalPublishedDate = journalInfoResponse.getIpcJournals().getJournal().get(0).getPublishedDate();
        String journalDescription = journalInfoResponse.getIpcJournals().getJournal().get(0).getDesc();
        String journalCoverArtImageUrl = journalInfoResponse.getIpcJournals().getJournal().get(0).getMediumImageURL();


        tvJournalTitle.setText(journalTitle);
        tvJournalDate.setText(journalPublishedDate);
        tvJournalDescription.setText(journalDescription);
        // For setting cover Image High Dynamically
        setImageHeight();

        Picasso.get().load(journalCoverArtImageUrl).placeholder(R.drawable.anim_01).into(imvJournalCoverArt);
    }

    private void setImageHeight()
    {
        // Cover height is a fraction of the screen height, doubled; unknown screen sizes are left alone
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        // The mask isolates the screen-size bits of screenLayout, so undefined or unknown sizes
        // match neither branch and reach the early return.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // For Mobile
            height = (height / 6);
        }
        else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
        {
            // For Tablet
            height = (height / 5);
        }
        else
        {
            return;
        }
        // Doubling finishes the height. For a 1920 px tall normal screen, 1920 / 6 = 320, doubled
        // to 640. For a 2560 px large screen, 2560 / 5 = 512, doubled to 1024.
        height += height;
        // The existing layout params are changed in place, and requestLayout is needed for the new
        // height to take effect on screen.
        imvJournalCoverArt.getLayoutParams().height = height;
        imvJournalCoverArt.requestLayout();
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener, so other ids fall through with no
        // action.
        switch (v.getId())
        {
            case R.id.imv_close:
                finish();
                break;
        }
    }
}
