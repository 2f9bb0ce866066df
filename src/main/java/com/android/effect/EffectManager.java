/*
 * Hands out one shared manager per fade mode, created on first request, and turns setting codes
 * into new TransitionEffect objects that carry that mode.
 */
package com.android.effect;

/**
 * The page-transition effects of the paged views, by their setting codes (SettingData.getTransitionEffect).
 */
public final class EffectManager {
    private static EffectManager classicManager;
    private static EffectManager fadingManager;

    private final boolean fadePages;

    private EffectManager(boolean fadePages) {
        this.fadePages = fadePages;
    }

    /** newEffect: the newer effects, which also fade pages as they turn away. */
    public static synchronized EffectManager getInstance(boolean newEffect) {
        // synchronized stops two first calls from building two instances of the same mode; each
        // instance then lasts for the process.
        if (newEffect) {
            if (fadingManager == null) {
                fadingManager = new EffectManager(true);
            }
            return fadingManager;
        }
        if (classicManager == null) {
            classicManager = new EffectManager(false);
        }
        return classicManager;
    }

    /** The effect of a setting code; an unknown code gets the standard effect (4097). */
    public TransitionEffect getEffect(int code) {
        // Codes between the known ranges, such as 4106 or 4113, fall back to STANDARD, and each
        // call returns a new effect object.
        return new TransitionEffect(TransitionEffect.isKnown(code) ? code : TransitionEffect.STANDARD, fadePages);
    }
}
