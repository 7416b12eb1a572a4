// Stand-in for Firebase Performance's FirebasePerfOkHttpClient class, with only the members this
// app calls. Nothing is measured: the call is simply executed.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
