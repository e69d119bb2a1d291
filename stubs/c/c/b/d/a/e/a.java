// Stand-in for the store services' review info: the handle a review request gives to the launch.
package c.c.b.d.a.e;

public class a {
}
