/*
 * Declares one Retrofit multipart upload: each MultipartBody.Part in the list becomes one section
 * posted to tp/r1/as, and the answer arrives as a String.
 */
package com.syvemex.truspertips.network.api.teapot;

import com.syvemex.truspertips.network.annotations.OriginalResponseConverter;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MediaApiService {

    @OriginalResponseConverter
    @Multipart
    @POST("tp/r1/as")
    Call<String> createAsset(@Part List<MultipartBody.Part> partList);

}
