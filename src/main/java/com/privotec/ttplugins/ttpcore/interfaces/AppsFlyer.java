package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * AppsFlyer service, handed in by the program that hosts the plugins.
 */
public interface AppsFlyer {
}
