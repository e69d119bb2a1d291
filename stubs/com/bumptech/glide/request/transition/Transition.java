// Stand-in for Glide's transition: this stand-in shows resources without one.
package com.bumptech.glide.request.transition;

/**
 * Has no methods, while Glide's Transition declares transition.
 */
public interface Transition<R> {
}
