// Stand-in for the store services' app update info: this stand-in has no store, so no update is available.
package c.c.b.d.a.a;

public class a {
    /** Update availability: 1, not available. */
    public int r() {
        return 1;
    }

    /** Days since an update became available; none is. */
    public Integer i() {
        return null;
    }

    /** Whether an update of the given type may be started; none may. */
    public boolean n(int updateType) {
        return false;
    }
}
