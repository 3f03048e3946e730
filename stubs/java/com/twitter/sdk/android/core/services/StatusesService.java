// Stand-in for Twitter Kit: posting a status. With no session here, every update fails as not signed in.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public interface StatusesService {
    Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude,
                       Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser,
                       String mediaIds);

    /** The service TwitterCore hands out: no call reaches a server. */
    StatusesService NOT_SIGNED_IN = (status, inReplyToStatusId, possiblySensitive, latitude, longitude,
                                     placeId, displayCoordinates, trimUser, mediaIds) -> new NotSignedInCall();

    final class NotSignedInCall implements Call<Tweet> {
        private boolean executed;
        private boolean canceled;

        @Override
        public Response<Tweet> execute() throws IOException {
            executed = true;
            throw new IOException("Twitter is not signed in");
        }

        @Override
        public void enqueue(Callback<Tweet> callback) {
            executed = true;
            callback.onFailure(this, new TwitterException("Twitter is not signed in"));
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<Tweet> clone() {
            return new NotSignedInCall();
        }

        @Override
        public Request request() {
            return new Request.Builder().url("https://api.twitter.com/1.1/statuses/update.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
