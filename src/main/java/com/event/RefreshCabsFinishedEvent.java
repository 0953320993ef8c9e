package com.event;

/**
 * Posted when the list of nearby vehicles was loaded again.
 */
public class RefreshCabsFinishedEvent {
}
