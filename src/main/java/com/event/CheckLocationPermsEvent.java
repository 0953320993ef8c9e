package com.event;

/**
 * Asks the screen in front to request the location permission.
 */
public class CheckLocationPermsEvent {
}
