/*
 * Holds a class name with seven integer values describing answer progress and wrong-question
 * tallies.
 */
package com.elbevio.cloudlearning.basewebview.bean

/**
 * Unlike the sibling beans, it does not implement Serializable.
 */
data class ErrorBookShareBean(
    val className: String,
    val finishNum: Int,
    val fragmentNum: Int,
    val answerMode: Int,
    val rightQuesNum: Int,
    val discoverWrongQuesNum: Int,
    val totalWrongQuesNum: Int,
    val solveWrongQuesNum: Int
)
