/*
 * Kept at runtime so Postcard can read it by reflection, where ARouter's own Route is
 * class-retained.
 */
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for ARouter's route annotation: names the path under which an Activity is opened. The real
 * router finds its routes by scanning the app's dex files, which do not exist under Robolectric, so the
 * stand-in router looks this annotation up among the manifest's activities.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Route {
    String path();
}
