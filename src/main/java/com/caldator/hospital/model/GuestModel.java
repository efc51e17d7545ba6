package com.caldator.hospital.model;

/**
 * Reply type of the guest sign-in call.
 */
public class GuestModel {
}
