/*
 * Lets login code use the subjectivequestion BucketSTSTokenBean under this package.
 */
package com.elbevio.cloudlearning.login.bean

typealias BucketSTSTokenBean = com.elbevio.cloudlearning.subjectivequestion.bean.BucketSTSTokenBean
