package com.fr.base.core.util.A;

/**
 * Stand-in for the licence feature flags (not the real licence check): every flag answers false,
 * so the licensed features (T: cluster share, G: frozen pages, N: ad hoc reports) stay off.
 */
public class A {
    public static final A T = new A();
    public static final A G = new A();
    public static final A N = new A();

    private A() {
    }

    /**
     * Whether the licence grants the feature: never, in this stand-in.
     */
    public boolean E() {
        return false;
    }
}
