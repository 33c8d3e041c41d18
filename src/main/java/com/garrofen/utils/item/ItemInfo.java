package com.garrofen.utils.item;

/**
 * The view of a window state (DanMuModels.WindowState). Nothing in the code reads or fills it.
 */
public class ItemInfo {
}
