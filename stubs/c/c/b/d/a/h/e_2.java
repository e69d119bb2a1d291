// Stand-in for the store services' task: already done with its result, which it hands to each listener on the main thread.
package c.c.b.d.a.h;

import android.os.Handler;
import android.os.Looper;

public class e_2<ResultT> {
    private final ResultT result;

    public e_2(ResultT result) {
        this.result = result;
    }

    public e_2<ResultT> a(a<ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.a(this));
        return this;
    }

    public e_2<ResultT> d(c_2<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** The stand-in's tasks do not fail, so a failure listener is never called. */
    public e_2<ResultT> b(b_2 listener) {
        return this;
    }

    public boolean h() {
        return true;
    }

    public boolean i() {
        return true;
    }

    public ResultT g() {
        return result;
    }
}
