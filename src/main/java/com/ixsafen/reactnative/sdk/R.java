package com.ixsafen.reactnative.sdk;

public final class R {
    private R() {}

    public static final class color {
        public static int ixsafenPrimaryButtonColor = 2131100835;
        public static int ixsafenPrimaryButtonColorPressed = 2131100836;
        public static int ixsafenPrimaryButtonTextColor = 2131100837;

        private color() {}
    }
}
