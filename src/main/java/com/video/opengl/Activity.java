/*
 * Declares a public class named Activity that has no members.
 */
package com.video.opengl;

public class Activity {
}
