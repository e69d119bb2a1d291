// Stand-in for the store services' module install state listener.
package c.c.b.d.a.g;

public interface f_2 {
    void a(e_2 state);
}
