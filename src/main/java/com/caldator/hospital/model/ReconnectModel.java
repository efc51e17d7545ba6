package com.caldator.hospital.model;

/**
 * EventBus event: the push connection dropped.
 */
public class ReconnectModel {
}
