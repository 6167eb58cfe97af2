package com.lorvelix.qdmobile.commonlibrary.network.box;

/**
 *  Download/ Upload Task 的基类
 */
public abstract  class Task {
}
