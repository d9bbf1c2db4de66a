// Stand-in for the unserved two-stage-rating library: only the members this app calls.
package com.morsebyte.shailesh.twostagerating;

/** Told the stars the user gave together with the text written in the feedback dialog. */
public interface FeedbackWithRatingReceivedListener {

    void onFeedbackReceived(float rating, String feedback);
}
