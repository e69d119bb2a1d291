// Stand-in for the HTTP library's response callbacks.
package c.a.a;

public class p {

    /**
     * Receives a parsed response on the main thread.
     */
    public interface b_2<T> {
        void a(T response);
    }

    /**
     * Receives a failed request's error on the main thread.
     */
    public interface a {
        void b(u error);
    }
}
