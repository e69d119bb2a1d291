// Stand-in for the store services' review info: the handle a review request gives to the launch.
package com.google.android.play.core.review;

public class ReviewInfo {
}
