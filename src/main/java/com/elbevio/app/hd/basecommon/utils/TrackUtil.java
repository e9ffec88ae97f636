package com.elbevio.app.hd.basecommon.utils;

/** The same tracking as bcmpt's TrackUtil. */
public class TrackUtil extends com.elbevio.cloudlearning.bcmpt.utils.TrackUtil {
}
