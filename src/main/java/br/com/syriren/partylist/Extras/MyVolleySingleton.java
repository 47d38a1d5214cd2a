/*
 * Keeps one Volley RequestQueue for the whole process. The first getInstance call builds it with a
 * disk cache in the application context's cache directory and a HurlStack network, and starts it
 * at once so added requests begin running. Later calls return the same object and ignore the
 * context they pass.
 */
package br.com.syriren.partylist.Extras;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

/**
 * Guarda a única fila de requisições Volley do app
 */
public class MyVolleySingleton {

    private static MyVolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private MyVolleySingleton(Context context) {
        // HurlStack alone: the queue needs no Apache HTTP client.
        mRequestQueue = new RequestQueue(new DiskBasedCache(context.getApplicationContext().getCacheDir()),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

    /**
     * Synchronized so that two first calls made at the same time still build only one queue.
     */
    public static synchronized MyVolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyVolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
