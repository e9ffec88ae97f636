package com.elbevio.cloudlearning.bcmpt.base;

/** The bcmpt screens' base: the same template as the resource module's BaseActivity. */
public abstract class BaseActivity extends com.garrora.xes.app.resource.base.BaseActivity {
}
