package com.event;

/**
 * Posted when the identity photos were uploaded and checked.
 */
public class ImageVerifyUploadedEvent {
}
