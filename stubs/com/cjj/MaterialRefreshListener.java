// Stand-in for the MaterialRefreshLayout library's MaterialRefreshListener (not served on the
// registries): told when a pull down (refresh) or a pull up (load more) is released.
package com.cjj;

public abstract class MaterialRefreshListener {
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
