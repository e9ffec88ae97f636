// Stand-in for the maker's commonutils library (not served): holds the Application.
package com.cytato.commonutils;

import android.app.Application;

public class ApplicationUtils {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
