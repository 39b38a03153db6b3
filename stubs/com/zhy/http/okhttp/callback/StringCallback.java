// Stand-in for okhttputils' StringCallback (not served on the registries): told, on the main
// thread, the body of the answer or the failure.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
