package com.event;

/**
 * Posted when the stored user profile changed.
 */
public class ProfileUpdatedEvent {
}
