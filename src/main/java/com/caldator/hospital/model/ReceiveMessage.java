package com.caldator.hospital.model;

/**
 * EventBus event: an order push arrived.
 */
public class ReceiveMessage {
}
