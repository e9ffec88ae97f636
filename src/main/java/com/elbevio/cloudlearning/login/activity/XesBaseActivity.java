package com.elbevio.cloudlearning.login.activity;

import com.garrora.xes.app.resource.base.BaseActivity;

/** The login screens' base: the resource module's screen template. */
public abstract class XesBaseActivity extends BaseActivity {
}
