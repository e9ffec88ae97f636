package com.elbevio.app.hd.basecommon.utils;

/** The same toasts as bcmpt's ToastUtil. */
public class ToastUtil extends com.elbevio.cloudlearning.bcmpt.utils.ToastUtil {
}
