package com.velvenor.app.ui.live;

/**
 * The two libVLC picture modes that LiveZalPlayer toggles between.
 */
public enum SurfaceSize {
    SURFACE_FIT_SCREEN,
    SURFACE_ORIGINAL
}
