package com.elbevio.cloudlearning.subjectivequestion.bean

/** The STS token answer has the same fields as the web view's bucket token. */
typealias BucketSTSTokenBean = com.elbevio.cloudlearning.basewebview.bean.BucketTokenVoBean
