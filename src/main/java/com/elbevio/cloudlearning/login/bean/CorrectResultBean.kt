/*
 * Lets login code use the subjectivequestion CorrectResultBean under this package.
 */
package com.elbevio.cloudlearning.login.bean

typealias CorrectResultBean = com.elbevio.cloudlearning.subjectivequestion.bean.CorrectResultBean
