package com.garrofen.utils.item;

/**
 * The state of a window state (DanMuModels.WindowState). Nothing in the code names a value.
 */
public enum ItemStatus {
}
