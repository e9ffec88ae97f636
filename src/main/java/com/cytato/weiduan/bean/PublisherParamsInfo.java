package com.cytato.weiduan.bean;

/** The publisher's parameters, one shared instance held by WeiduanManager. */
public class PublisherParamsInfo {
}
