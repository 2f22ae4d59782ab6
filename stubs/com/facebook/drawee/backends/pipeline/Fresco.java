/*
 * Stand-in for Fresco's entry point (com.facebook.fresco, which needs SoLoader and its native pool
 * here). Loading is done by SimpleDraweeView itself, so there is nothing to initialize.
 */
package com.facebook.drawee.backends.pipeline;

public class Fresco {

    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
