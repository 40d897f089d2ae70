// Stand-in for CoolRefreshView's SimpleOnPullListener (stubs/): an OnPullListener with empty methods to override; only the members the app calls.
package com.shizhefei.view.coolrefreshview;

public class SimpleOnPullListener implements OnPullListener {
    @Override
    public void onPositionChange(CoolRefreshView refreshView, int status, int dy, int currentDistance) {
    }

    @Override
    public void onRefreshing(CoolRefreshView refreshView) {
    }
}
