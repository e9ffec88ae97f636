/*
 * A plain static field that is null until some code assigns it; nothing in this class sets or
 * clears it.
 */
package com.elbevio.cloudlearning.bcmpt.base;

import android.content.Context;

/** Holds the application context for the bcmpt helpers; set by the app's start. */
public class BcmptInitor {

    public static Context context;
}
