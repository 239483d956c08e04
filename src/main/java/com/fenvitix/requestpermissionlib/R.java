package com.fenvitix.requestpermissionlib;

public final class R {

    private R() {}
}
