/*
 * Lets login code use the subjectivequestion FileManager under this package.
 */
package com.elbevio.cloudlearning.login.photo.manager

typealias FileManager = com.elbevio.cloudlearning.subjectivequestion.photo.manager.FileManager
