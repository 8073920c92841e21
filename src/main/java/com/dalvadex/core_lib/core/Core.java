package com.dalvadex.core_lib.core;

/**
 * <p>
 * 功能：核心类
 * </p>
 *
 **/
public class Core {
}
