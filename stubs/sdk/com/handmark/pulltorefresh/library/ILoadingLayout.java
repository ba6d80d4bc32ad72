// Stand-in for the pull-to-refresh library (forked form, com.handmark.pulltorefresh.library):
// the loading-layout proxy returned by PullToRefreshBase.getLoadingLayoutProxy().
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Text shown under the refreshing label, e.g. the time of the last update. */
    void setLastUpdatedLabel(CharSequence label);
}
