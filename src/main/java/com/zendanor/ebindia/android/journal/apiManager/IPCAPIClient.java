package com.zendanor.ebindia.android.journal.apiManager;

import android.content.Context;

import com.zendanor.client.android.bookstore.BookstoreClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of the journal and video-book calls, at the store's host (the setting server.url). */
public class IPCAPIClient {

    public static Retrofit getClient(Context context) {
        return new Retrofit.Builder().baseUrl(BookstoreClient.getInstance(context).getHost())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
}
