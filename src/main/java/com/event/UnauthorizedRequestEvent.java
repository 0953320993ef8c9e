package com.event;

/**
 * Posted when the back end refused a request because the session ended.
 */
public class UnauthorizedRequestEvent {
}
