// Stand-in for the store services' task failure listener.
package c.c.b.d.a.h;

public interface b_2 {
    void b(Exception e);
}
