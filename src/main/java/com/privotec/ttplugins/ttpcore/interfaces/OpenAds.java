package com.privotec.ttplugins.ttpcore.interfaces;

/**
 * Open ads service.
 */
public interface OpenAds {
}
