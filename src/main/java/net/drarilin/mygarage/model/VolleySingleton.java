/*
 * Holds one Volley RequestQueue for the process. The queue is created on the first getInstance
 * call, from that call's application context; later calls ignore their context and share the same
 * queue.
 */
package net.drarilin.mygarage.model;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    static VolleySingleton instance;
    RequestQueue requestQueue;

    VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so that two first calls on different threads can't create two queues.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null)
            instance = new VolleySingleton(context);
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
