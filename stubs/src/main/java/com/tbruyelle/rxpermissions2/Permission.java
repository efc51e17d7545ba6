/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2), which no registry serves: only the
 * members this app calls, written from its callers.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
