package com.lenovo.device.orca;

public final class R {
    private R() {
    }
}
