// Stand-in for CoolRefreshView's OnPullListener (stubs/): pull-to-refresh callbacks; only the members the app calls.
package com.shizhefei.view.coolrefreshview;

public interface OnPullListener {
    /**
     * status is one of CoolRefreshView's STATUS_* values (4 = refreshing); dy is the change of
     * the pull offset in scroll terms (negative while pulled further down, positive while the
     * content goes back up); currentDistance is the pull offset after the change, in pixels.
     */
    void onPositionChange(CoolRefreshView refreshView, int status, int dy, int currentDistance);

    void onRefreshing(CoolRefreshView refreshView);
}
