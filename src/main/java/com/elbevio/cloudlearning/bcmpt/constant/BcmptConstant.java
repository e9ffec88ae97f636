/*
 * Global mutable settings, read by the upload thread when it runs: an empty policy list or a null
 * token makes that upload fail.
 */
package com.elbevio.cloudlearning.bcmpt.constant;

import com.elbevio.cloudlearning.bcmpt.bean.AliYunPolicyBean;
import com.elbevio.cloudlearning.bcmpt.bean.AliYunTokenBean;

import java.util.ArrayList;
import java.util.List;

/** The global OSS policy and token that AliYunFileHelper uploads with. */
public class BcmptConstant {

    public static List<AliYunPolicyBean.PolicyListBean> aliYunPolicyList = new ArrayList<>();

    public static AliYunTokenBean aliYunTokenBean;
}
