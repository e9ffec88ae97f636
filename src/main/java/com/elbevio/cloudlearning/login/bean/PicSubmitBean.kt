/*
 * Lets login code use the subjectivequestion PicSubmitBean under this package.
 */
package com.elbevio.cloudlearning.login.bean

typealias PicSubmitBean = com.elbevio.cloudlearning.subjectivequestion.bean.PicSubmitBean
