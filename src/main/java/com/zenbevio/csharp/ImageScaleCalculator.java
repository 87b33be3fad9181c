package com.zenbevio.csharp;

/**
 * Held by ViewManager for image scaling. The splash images scale with ScaleType.CENTER_CROP, so
 * it computes nothing yet.
 */
class ImageScaleCalculator {
}
