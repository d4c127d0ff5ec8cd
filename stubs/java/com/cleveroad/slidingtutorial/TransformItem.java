/*
 * Stand-in for Cleveroad's SlidingTutorial (com.cleveroad.slidingtutorial, not served here): a view
 * of a page that moves during a swipe. The app's pages provide none.
 */
package com.cleveroad.slidingtutorial;

public class TransformItem {
}
