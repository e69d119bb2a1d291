// Stand-in for the store services' task success listener.
package c.c.b.d.a.h;

public interface c_2<ResultT> {
    void onSuccess(ResultT result);
}
