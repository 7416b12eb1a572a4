package com.syrira.syriraSDK.loyalty.model.base;

/**
 * An asset drawn from its style's colour alone.
 */
public class WPColor extends WPAsset {
}
