/*
 * Stands in for simple-fb's Permission (com.sromku.simple.fb), which is not served here. Only the
 * permission type that this app's login listeners receive.
 */
package com.sromku.simple.fb;

public final class Permission {

    private Permission() {
    }

    public enum Type {
        READ,
        PUBLISH
    }
}
