package com.alibaba.android.arouter.launcher;

import com.alibaba.android.arouter.facade.Postcard;

/**
 * Stand-in for ARouter's entry point (the real router needs its dex scan, see Route): builds a Postcard for
 * a path.
 */
public final class ARouter {

    private static final ARouter instance = new ARouter();

    /**
     * Needs no init call first, unlike ARouter's getInstance, which throws until init has run.
     */
    public static ARouter getInstance() {
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }
}
