/*
 * Empty generic marker interface, parameterised by a listener type Lsnr.
 */
package com.braralor.meshlamp.utils;

public interface BaseListenerList$Lam<Lsnr> {
}
