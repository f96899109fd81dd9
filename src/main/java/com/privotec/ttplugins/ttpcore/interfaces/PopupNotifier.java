package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Popup notifier, handed in by the program that hosts the plugins.
 */
public interface PopupNotifier {
}
