// Thin wrapper handing on to okhttp3 3.14.9: callback taking the wrapped Call and Response.
package com.u2020.sdk.okhttp3;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
