// Stand-in for Glide's simple target: receives the loaded resource.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

public abstract class SimpleTarget<T> {

    /**
     * This is the only callback here, while Glide's targets also receive load start, failure and
     * clearing.
     */
    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}
