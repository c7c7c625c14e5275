package com.ralvalor.sdk.player;

public final class R {
}
