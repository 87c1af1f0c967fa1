package com.telnetro.readingsystem;

public final class R {
    private R() {
    }
}
