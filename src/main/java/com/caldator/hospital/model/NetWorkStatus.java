package com.caldator.hospital.model;

/**
 * EventBus event: the network connectivity changed.
 */
public class NetWorkStatus {
}
