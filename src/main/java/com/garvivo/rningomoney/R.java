package com.garvivo.rningomoney;

public final class R {
    private R() {}
}
