// Stand-in for the unserved two-stage-rating library: only the members this app calls.
package com.morsebyte.shailesh.twostagerating;

/** Told the text the user wrote in the feedback dialog. */
public interface FeedbackReceivedListener {

    void onFeedbackReceived(String feedback);
}
