package com.caldator.hospital.model;

/**
 * EventBus event: the online state changed.
 */
public class OnLine {
}
