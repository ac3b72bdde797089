package com.zendanor.ebindia.android.journal.apiManager;

import com.zendanor.ebindia.android.journal.model.journal.IPCJournalResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface IPCJournalAPIInterface {

    /** The journal page of the store's bookshelf call (pageCode=journal): the journal's title, date, text and cover. */
    @GET("api/v5.0/bookshelf")
    Call<IPCJournalResponse> getJournalInfo(@QueryMap Map<String, String> params);
}
