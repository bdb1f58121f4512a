// Thin wrapper handing on to okhttp3 3.14.9: holds a real okhttp3.Call.
package com.u2020.sdk.okhttp3;

import java.io.IOException;

public final class Call {
    final okhttp3.Call real;

    Call(okhttp3.Call real) {
        this.real = real;
    }

    public void enqueue(final Callback callback) {
        real.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(new Call(call), e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                callback.onResponse(new Call(call), new Response(response));
            }
        });
    }

    public Response execute() throws IOException {
        return new Response(real.execute());
    }
}
