package com.ixlerel.dev17782.app908115.ads;

/** Stand-in for the ad service's ids: no ad unit is behind them. */
public class AdIds {
    public static final int CONTENT_AD = 1;
}
