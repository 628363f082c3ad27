/*
 * Stand-in for the YouTube Android Player API, which needs the YouTube app and is not served:
 * why a player could not be made. The stand-in's initialization always succeeds, so it names no
 * reason.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
