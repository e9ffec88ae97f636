package com.cytato.weiduan.bean;

/** The player's parameters, one shared instance held by WeiduanManager. */
public class PlayerParamsInfo {
}
