package com.valsadex.usbcontrolencrypt;

public final class R {
    private R() {
    }
}
