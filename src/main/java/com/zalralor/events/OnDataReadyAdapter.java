package com.zalralor.events;

/**
 * An OnDataReadyListener to extend (or create) where a class rather than the interface is wanted:
 * each form does nothing until overridden.
 */
public class OnDataReadyAdapter implements OnDataReadyListener {
}
