// Stand-in for the unserved two-stage-rating library: only the members this app calls.
package com.morsebyte.shailesh.twostagerating;

public final class Settings {

    /** The store whose page the "rate on the store" dialog opens. */
    public enum StoreType {
        GOOGLEPLAY
    }

    private Settings() {}
}
