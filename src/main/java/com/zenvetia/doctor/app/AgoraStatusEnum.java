/*
 * A two-state online flag for signaling and the media channel.
 */
package com.zenvetia.doctor.app;

public enum AgoraStatusEnum {
    OFF_LINE,ON_LINE
}
