/*
 * Holds one frame's path, empty until set, relative to a base path.
 */
package app.frame;

public class FrameItem {

    public String path = "";
}
