package com.telink.bluetooth.storage;

/**
 * 模型创建接口
 *
 */
public interface ModelCreator<T> {
}
