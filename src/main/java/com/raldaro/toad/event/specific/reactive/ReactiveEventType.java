/*
 * Event kinds; the service reports CUSTOM as Feature and ERROR as Exception.
 */
package com.raldaro.toad.event.specific.reactive;

public enum ReactiveEventType {
	CLICK_STREAM, CUSTOM, ERROR, FEATURE_ENTER, FEATURE_EXIT, LICENSE, TARGET_SYSTEM_PROFILE
}
