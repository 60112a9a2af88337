/*
 * Selection mode with two values: SINGLE for one item, MULTIPLE for several.
 */
package com.dravania.pokhrel.filechooser.helpers;

public enum SelectType {
    SINGLE,
    MULTIPLE
}
