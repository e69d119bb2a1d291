// Stand-in for the HTTP library's request: a GET of a URL whose body is parsed off the main thread.
package c.a.a;

public abstract class Request<T> {

    final String url;
    final p.b_2<T> listener;
    final p.a errorListener;

    protected Request(String url, p.b_2<T> listener, p.a errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    protected abstract T parse(byte[] body) throws Exception;
}
