/*
 * A Retrofit endpoint: the request object is sent as the POST body, and the answer is converted
 * into IPCVideoBookResponse.
 */
package com.zendanor.ebindia.android.videobook.apiManager;

import com.zendanor.ebindia.android.videobook.model.IPCVideoBookPostData;
import com.zendanor.ebindia.android.videobook.model.IPCVideoBookResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IPCAPIInterface {

    /** A video book's playlist, in playing order. */
    @POST("api/v5.0/videobook")
    Call<IPCVideoBookResponse> fetchVideoBook(@Body IPCVideoBookPostData body);
}
