// Stand-in for Play services' task completion listener.
package c.c.b.b.f;

public interface e_2<T> {
    void a(k_2<T> task);
}
