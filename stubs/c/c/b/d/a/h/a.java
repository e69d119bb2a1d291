// Stand-in for the store services' task complete listener.
package c.c.b.d.a.h;

public interface a<ResultT> {
    void a(e_2<ResultT> task);
}
