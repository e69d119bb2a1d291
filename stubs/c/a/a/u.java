// Stand-in for the HTTP library's error: wraps what made a request fail.
package c.a.a;

public class u extends Exception {

    public u(Throwable cause) {
        super(cause);
    }
}
